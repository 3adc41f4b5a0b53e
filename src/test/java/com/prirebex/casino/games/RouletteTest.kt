/*
 * Tests roulette under Robolectric on a fixed screen size. One UI test goes from the menu through
 * a red bet and a straight bet on 17, then spins. It checks the balance against the number shown,
 * and the history against that number. The other two tests call the betting and wheel code
 * directly, checking which sample numbers each spot covers, its return multiplier, and the wheel's
 * pocket order.
 */
package com.prirebex.casino.games

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import com.prirebex.casino.FreshInstall
import com.prirebex.casino.MainActivity
import com.prirebex.casino.core.Money
import com.prirebex.casino.games.roulette.Spot
import com.prirebex.casino.games.roulette.Wheel
import com.prirebex.casino.games.roulette.covers
import com.prirebex.casino.games.roulette.returnMultiplier
import com.prirebex.casino.player
import com.prirebex.casino.tap
import com.prirebex.casino.text
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RouletteTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so its setup runs before MainActivity
     * launches.
     */
    @get:Rule(order = 0) val fresh = FreshInstall()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aSpinPaysWhatTheBetsCoverForTheNumberShown() {
        rule.tap("Ruleta")
        rule.tap("1K")
        rule.tap("Rdeče")
        rule.tap("17")
        // Two 1K bets show a stake of 2.000,00, which is 200_000 in the minor units used below.
        rule.onNodeWithText("Stava 2.000,00").assertExists()
        rule.tap("Zavrti")
        // Advances the test clock past the spin, so the result exists before it is read.
        rule.mainClock.advanceTimeBy(8_000)

        val n = rule.onNodeWithTag("lastResult").onChildAt(0).text().toInt()
        // Returns include the stake: if n is 17, the straight pays 36 × 100_000 = 3_600_000; a red
        // n returns 2 × 100_000 = 200_000.
        val payout = listOf(Spot.Red, Spot.Straight(17)).filter { it.covers(n) }.sumOf { it.returnMultiplier() * 100_000 }
        val balance = Money.START_BALANCE - 200_000 + payout
        assertEquals(balance, rule.player.balance)
        // onFirst because the formatted balance can match more than one node.
        rule.onAllNodesWithText(Money.format(balance)).onFirst().assertExists()
        // The newest result is the history's first child.
        assertEquals("$n", rule.onNodeWithTag("history").onChildAt(0).text())
    }

    @Test
    fun everyKindOfSpotCoversZeroRedAndBlackByTheTable() {
        // 3 is red, odd, low, first dozen, third column; 26 is black, even, high, third dozen, second column.
        val covered = mapOf(
            Spot.Straight(0) to setOf(0), Spot.Straight(3) to setOf(3), Spot.Straight(26) to setOf(26),
            Spot.Red to setOf(3), Spot.Black to setOf(26), Spot.Odd to setOf(3), Spot.Even to setOf(26),
            Spot.Low to setOf(3), Spot.High to setOf(26),
            Spot.Dozen(1) to setOf(3), Spot.Dozen(2) to emptySet(), Spot.Dozen(3) to setOf(26),
            Spot.Column(1) to emptySet(), Spot.Column(2) to setOf(26), Spot.Column(3) to setOf(3),
        )
        for ((spot, numbers) in covered) {
            assertEquals("$spot", numbers, listOf(0, 3, 26).filter { spot.covers(it) }.toSet())
            // Straight returns 36, dozens and columns 3, and every even-money spot 2.
            val multiplier = when (spot) { is Spot.Straight -> 36L; is Spot.Dozen, is Spot.Column -> 3L; else -> 2L }
            assertEquals("$spot", multiplier, spot.returnMultiplier())
        }
    }

    @Test
    fun theWheelHoldsEachNumberOnceWithRedAndBlackAlternating() {
        // Sorting to exactly 0..36 proves 37 pockets with no repeat.
        assertEquals((0..36).toList(), Wheel.ORDER.sorted())
        // pocketIndex must be the inverse of ORDER.
        Wheel.ORDER.forEachIndexed { i, n -> assertEquals(i, Wheel.pocketIndex(n)) }
        assertEquals(18, (1..36).count { Wheel.isRed(it) })
        for (i in 1..36) assertEquals(i % 2 == 1, Wheel.isRed(Wheel.ORDER[i]))
    }
}
