/*
 * Plays Plinko, Keno and Slots through their screens on a fresh install. Each recorded bet is
 * checked against the payout tables, the balance and the text shown. The compose clock is made
 * manual before a round, so advance alone steps the engines' delays. Other tests cover auto play,
 * settlement of rounds left running when the activity is destroyed, the rank-up overlay and the
 * bet field.
 */
package com.prirebex.casino.games

import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import com.prirebex.casino.FreshInstall
import com.prirebex.casino.MainActivity
import com.prirebex.casino.back
import com.prirebex.casino.bets
import com.prirebex.casino.core.GameType
import com.prirebex.casino.core.Money
import com.prirebex.casino.games.keno.KenoRisk
import com.prirebex.casino.games.keno.KenoTables
import com.prirebex.casino.games.plinko.PlinkoRisk
import com.prirebex.casino.games.plinko.PlinkoTables
import com.prirebex.casino.games.slots.SlotMath
import com.prirebex.casino.games.slots.SlotSymbol
import com.prirebex.casino.player
import com.prirebex.casino.tap
import com.prirebex.casino.typeBet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.roundToLong

/** The given screens' jobs, as a user plays them; the engines run on the test clock. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GamesTest {
    @get:Rule(order = 0) val fresh = FreshInstall()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Lets the clock run while the screen opens and settles, then stops it so later steps move
     * time only through advance.
     */
    private fun open(game: String) {
        rule.mainClock.autoAdvance = true
        rule.tap(game)
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false
    }

    private fun advance(ms: Long) = rule.mainClock.advanceTimeBy(ms)

    /** Auto plays until stopped; leaving the screen with auto on stops it, and with auto off starts nothing. */
    private fun autoRunsUntilStoppedAndLeavingStopsIt(game: String) {
        // Six seconds of auto play must record at least two bets. After "Ustavi", one 6-second
        // step lets a round in flight finish, and the count must then hold for another 6 seconds.
        rule.tap("Avto")
        advance(6_000)
        rule.onNodeWithText("Ustavi").assertExists()
        val played = rule.bets.size
        assertTrue(played >= 2)
        rule.tap("Ustavi")
        advance(6_000)
        val stopped = rule.bets.size
        advance(6_000)
        assertEquals(stopped, rule.bets.size)

        // The first pass leaves with auto running and the second with it off. In both passes the
        // bet count must stay put after leaving, and reopening must show "Avto" again rather than
        // "Ustavi".
        for (autoOn in listOf(true, false)) {
            if (autoOn) rule.tap("Avto")
            advance(300)
            rule.back()
            advance(6_000)
            val left = rule.bets.size
            advance(6_000)
            assertEquals(left, rule.bets.size)
            open(game)
            rule.onNodeWithText("Avto").assertExists()
        }
    }

    @Test
    fun plinkoDropPaysItsBucketAndShowsTheHit() {
        rule.tap("Plinko")
        rule.tap("Visoko")
        // Nine presses of "−" bring the row count down to 8, as the next check shows.
        repeat(9) { rule.tap("\u2212") }
        rule.onNodeWithText("8").assertExists()
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false
        rule.tap("Spusti kroglico")
        advance(600)
        // The default stake is 1_000 cents, so 600 ms after the drop the balance already shows
        // 9.990,00.
        rule.onNodeWithText("9.990,00").assertExists()
        // The "+" row control is disabled while the ball falls and enabled again within 2.5 s.
        rule.onNodeWithText("+").assertIsNotEnabled()
        advance(2_500)
        rule.onNodeWithText("+").assertIsEnabled()

        val table = PlinkoTables.multipliers(8, PlinkoRisk.HIGH)
        val bet = rule.bets.single()
        assertTrue(bet.multiplier in table.toList())
        // The payout is the stake times the hit bucket's multiplier, rounded to whole cents; a 0.5
        // bucket would give 500.
        assertEquals((1_000 * bet.multiplier).roundToLong(), bet.payout)
        assertEquals(Money.START_BALANCE - 1_000 + bet.payout, rule.player.balance)
        rule.onNodeWithText(Money.mult(bet.multiplier)).assertExists() // the recent-hits column

        autoRunsUntilStoppedAndLeavingStopsIt("Plinko")
    }

    @Test
    fun kenoPicksAtMostTenDrawsAndPaysByTheStrip() {
        rule.tap("Keno")
        // Tapping 1 to 11 selects only ten numbers; the eleventh tap is refused.
        for (n in 1..11) rule.tap("$n")
        rule.onNodeWithText("Izbrano 10/10").assertExists()
        rule.tap("Počisti")
        rule.onNodeWithText("Izbrano 0/10").assertExists()
        rule.tap("Naključno")
        rule.onNodeWithText("Izbrano 10/10").assertExists()
        rule.tap("Nizko")
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false
        rule.tap("Igraj")
        advance(4_000)

        val bet = rule.bets.single()
        // The hit count is read from the "N zadetkov" part of the bet details.
        val hits = Regex("(\\d+) zadetkov").find(bet.details!!)!!.groupValues[1].toInt()
        // "Nizko" matches KenoRisk.LOW, so the payout is the 1_000 stake times the ten-pick LOW
        // table's entry for that hit count.
        assertEquals((1_000 * KenoTables.multipliers(10, KenoRisk.LOW)[hits]).roundToLong(), bet.payout)
        // A paying round shows "+payout · hits zadetkov"; a round that pays nothing shows "Brez
        // dobitka".
        rule.onNodeWithText(if (bet.payout > 0) "+${Money.format(bet.payout)} · $hits zadetkov" else "Brez dobitka").assertExists()

        autoRunsUntilStoppedAndLeavingStopsIt("Keno")
    }

    @Test
    fun slotsSpinPaysItsWinningLines() {
        open("Sloti")
        rule.tap("Zavrti")
        advance(4_000)

        val bet = rule.bets.single()
        // Details hold one word per winning line. Dropping "brez" and "linije" leaves nothing for
        // a round without lines, which then sums to a multiplier of 0.
        val lines = bet.details!!.split(" ").filter { it != "brez" && it != "linije" }
        val multiplier = lines.sumOf { line ->
            val symbol = SlotSymbol.entries.first { line.startsWith(it.emoji) }
            // Three of one emoji pays that symbol's pay3; any other winning word is a cherry pair.
            if (line == symbol.emoji.repeat(3)) symbol.pay3 else SlotMath.CHERRY_PAIR
        }
        assertEquals((1_000 * multiplier).roundToLong(), bet.payout)
        assertEquals(Money.START_BALANCE - 1_000 + bet.payout, rule.player.balance)
        // The win text appears only when the round paid.
        if (bet.payout > 0) rule.onNodeWithText("+${Money.format(bet.payout)}", substring = true).assertExists()

        autoRunsUntilStoppedAndLeavingStopsIt("Sloti")
    }

    /** Leaving the app mid-round still settles every round in flight. A tall screen needs no scrolling on a stopped clock. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp-xhdpi")
    fun roundsInFlightAreSettledWhenTheActivityIsDestroyed() {
        // Each setup entry is tapped in order: random Keno picks, then the "1K" and "Rdeče"
        // roulette controls. The game is left afterwards so its round can start later in the loop
        // below.
        for ((game, setup) in listOf("Keno" to "Naključno", "Ruleta" to "1K:Rdeče")) {
            rule.tap(game)
            setup.split(":").forEach { rule.tap(it) }
            rule.back()
        }
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false
        // Each game is started and left after 50 ms, so all four rounds are still running when the
        // activity goes away.
        for ((game, start) in listOf("Keno" to "Igraj", "Sloti" to "Zavrti", "Plinko" to "Spusti kroglico", "Ruleta" to "Zavrti")) {
            listOf(game, start).forEach { rule.tap(it); advance(50) }
            rule.back()
            advance(50)
        }
        // No round has settled yet.
        assertEquals(0, rule.bets.size)
        rule.back()
        // Destroying the activity must settle every open round, so each game except blackjack must
        // appear among the bets.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        rule.waitForIdle()

        val bets = rule.bets
        assertEquals(GameType.entries.toSet() - GameType.BLACKJACK, bets.map { it.game }.toSet())
        // The balance must equal the start minus all stakes plus all payouts.
        assertEquals(Money.START_BALANCE - bets.sumOf { it.amount } + bets.sumOf { it.payout }, rule.player.balance)
    }

    @Test
    fun aBetOverARankThresholdShowsTheRankUpUntilATapOrFourSeconds() {
        open("Plinko")
        // 1000 units reaches the 100_000-cent Iron 1 threshold with this one stake.
        rule.typeBet("1000")
        rule.tap("Spusti kroglico")
        advance(600)
        rule.onNodeWithText("NOV RANK!").assertExists()
        rule.onAllNodesWithText("Iron 1").onFirst().assertExists()
        rule.tap("Tapni za nadaljevanje")
        advance(600)
        rule.onNodeWithText("NOV RANK!").assertDoesNotExist()

        // The 3 s wait lets the drop finish. 1500 more brings the wager to 250_000, which is the
        // next rank, and this time the overlay closes by itself after 4 s.
        advance(3_000)
        rule.typeBet("1500")
        rule.tap("Spusti kroglico")
        advance(600)
        rule.onNodeWithText("NOV RANK!").assertExists()
        advance(4_000)
        rule.onNodeWithText("NOV RANK!").assertDoesNotExist()
    }

    @Test
    fun theBetFieldSanitisesTypingAndItsButtonsAndWarns() {
        rule.tap("Plinko")
        val field = rule.onNode(hasSetTextAction())
        // Letters are stripped and the decimals cut to two.
        rule.typeBet("ab12,3456")
        field.assertTextEquals("12,34")
        // Halving 12,34 gives 6,17, and doubling it gives back 12,34.
        rule.tap("½")
        field.assertTextEquals("6,17")
        rule.tap("2×")
        field.assertTextEquals("12,34")
        rule.tap("Max")
        // Max fills in the whole balance, written without grouping.
        field.assertTextEquals("10000,00")
        rule.typeBet("20000")
        // 20000 exceeds the 10.000,00 balance, so the warning shows and the drop button is
        // disabled.
        rule.onNodeWithText("Premalo sredstev").assertExists()
        rule.onNodeWithText("Spusti kroglico").assertIsNotEnabled()
        rule.typeBet("0,5")
        // 0,5 is below the 1,00 minimum, so the minimum warning shows.
        rule.onNodeWithText("Najmanj 1,00").assertExists()
        rule.typeBet("5")
        rule.onNodeWithText("Min 1,00").assertExists()
    }
}
