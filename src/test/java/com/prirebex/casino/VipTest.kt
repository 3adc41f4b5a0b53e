/*
 * Plays one Plinko drop big enough for the first rank and opens the VIP screen from the rank
 * badge. It then checks that the rank and bet are listed and that back returns to Plinko rather
 * than the lobby.
 */
package com.prirebex.casino

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VipTest {
    @get:Rule(order = 0) val fresh = FreshInstall()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun ironOneReachedInPlinkoShowsInVipAndBackReturnsToPlinko() {
        rule.tap("Plinko")
        // 1000 units is 100_000 cents, exactly the Iron 1 threshold, so this single stake reaches
        // it.
        rule.typeBet("1000")
        rule.tap("Spusti kroglico")
        // Six seconds cover the drop and the rank-up overlay, which closes on its own after four.
        rule.mainClock.advanceTimeBy(6_000)
        rule.tapRankBadge()

        rule.onNodeWithText("Najboljši rank").assertExists()
        rule.onNodeWithText("pri wagerju 1.000").performScrollTo().assertExists()
        rule.onNodeWithText("Stava 1.000,00", substring = true).performScrollTo().assertExists()
        rule.back()
        rule.onNodeWithText("Spusti kroglico").assertExists()
    }
}
