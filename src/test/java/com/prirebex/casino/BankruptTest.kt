/*
 * Starts from a legacy profile with 50 cents left and 3.000,00 wagered and checks the "BANKROT"
 * overlay. While it shows, tapping Plinko opens nothing. Its restart button restores 10.000,00,
 * records one bankruptcy and lets Plinko open again.
 */
package com.prirebex.casino

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BankruptTest {
    /** An older build's profile with 0,50 left. */
    @get:Rule(order = 0) val fresh = FreshInstall(mapOf("balance" to 50L, "totalWagered" to 300_000L))
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun underOneUnitTheBankruptOverlayBlocksPlayUntilTheRestart() {
        rule.onNodeWithText("BANKROT").assertExists()
        rule.tap("Plinko")
        rule.onNodeWithText("Spusti kroglico").assertDoesNotExist()

        rule.tap("Začni znova z 10.000")
        rule.onNodeWithText("BANKROT").assertDoesNotExist()
        rule.onNodeWithText("10.000,00").assertExists()
        // The recorded lostWager is the imported totalWagered of 300_000, not the remaining
        // balance.
        assertEquals(listOf(300_000L), rule.repo.bankruptcies(rule.player.id).map { it.lostWager })
        rule.tap("Plinko")
        rule.onNodeWithText("Spusti kroglico").assertExists()
    }
}
