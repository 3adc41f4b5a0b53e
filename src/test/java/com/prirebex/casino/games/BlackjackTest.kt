/*
 * Tests blackjack three ways: through the screen of a real activity, on HandMath's card
 * arithmetic, and on BlackjackEngine driven directly by a coroutine test scheduler. The screen
 * test deals a 100 stake, declines insurance, stands, and checks the stored balance against the
 * payout printed on the result line. The engine test plays rounds until every HandResult has
 * appeared, checking each hand's result and payout against the totals.
 */
package com.prirebex.casino.games

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.prirebex.casino.FreshInstall
import com.prirebex.casino.MainActivity
import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.data.CasinoDatabase
import com.prirebex.casino.data.CasinoRepository
import com.prirebex.casino.games.blackjack.BjPhase
import com.prirebex.casino.games.blackjack.BlackjackEngine
import com.prirebex.casino.games.blackjack.Card
import com.prirebex.casino.games.blackjack.HandMath
import com.prirebex.casino.games.blackjack.HandResult
import com.prirebex.casino.games.blackjack.Suit
import com.prirebex.casino.player
import com.prirebex.casino.tap
import com.prirebex.casino.text
import com.prirebex.casino.typeBet
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BlackjackTest {
    @get:Rule(order = 0) val fresh = FreshInstall()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Unlike an assertion, this returns false instead of failing when no node contains the text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aDealtRoundTakesTheStakeAndSettlesTheBalanceByThePayoutShown() {
        rule.tap("Blackjack")
        rule.typeBet("100")
        rule.tap("Gioca ancora")
        // 100 units is 10_000 cents, so the balance drops from 10.000,00 to 9.900,00 when the
        // cards are dealt.
        rule.onNodeWithText("9.900,00").assertExists()
        // Twelve 3-second steps at most. Each step declines insurance when it is offered and
        // otherwise stands, and does nothing once the deal button is back.
        repeat(12) {
            rule.mainClock.advanceTimeBy(3_000) // the engine deals and plays with delays
            when {
                shown("Gioca ancora") -> return@repeat
                shown("Brez zavarovanja") -> rule.tap("Brez zavarovanja")
                else -> rule.tap("Sto")
            }
        }
        // The result line reads "<label> · <payout>". single fails unless exactly one text starts
        // with a result label followed by " · ".
        val result = rule.onAllNodesWithText(" · ", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString("") { t -> t.text } }
            .single { line -> HandResult.entries.any { line.startsWith("${it.label} · ") } }
        // Grouping dots are removed first because parse treats "." as a decimal mark: "1.234,56"
        // becomes "1234,56", which parses to 123_456 cents.
        val payout = Money.parse(result.substringAfter(" · ").replace(".", ""))!!
        val balance = Money.START_BALANCE - 10_000 + payout
        assertEquals(balance, rule.player.balance)
        assertEquals(10_000L, rule.player.totalWagered)
        rule.onAllNodesWithText(Money.format(balance)).onFirst().assertExists()
    }

    @Test
    fun handMathCountsAcesSoftTotalsAndBlackjack() {
        fun hand(vararg ranks: Int) = ranks.map { Card(0, it, Suit.CLUBS) }
        // An ace counts 11 while the hand stays at or under 21, otherwise 1. A+A+9 is 11+1+9 = 21
        // and A+A is 12. K+Q is 20, 10+5+7 stays 22 as a bust, and A+2+10 is 13.
        assertEquals(listOf(21, 12, 20, 22, 13), listOf(hand(1, 1, 9), hand(1, 1), hand(13, 12), hand(10, 5, 7), hand(1, 2, 10)).map { HandMath.total(it) })
        // A soft hand under 21 shows both totals ("7, 17"). A soft 21 shows one total, and a hard
        // hand shows its hard total.
        assertEquals(listOf("7, 17", "21", "17", "12"), listOf(hand(1, 6), hand(1, 10), hand(1, 6, 10), hand(1, 1, 10)).map { HandMath.label(it) })
        // Blackjack needs exactly two cards: three sevens make 21 but do not count, and 10+9 is
        // only 19.
        assertTrue(HandMath.isBlackjack(hand(1, 13)))
        assertFalse(HandMath.isBlackjack(hand(7, 7, 7)))
        assertFalse(HandMath.isBlackjack(hand(10, 9)))
    }

    @Test
    fun everyResultIsDecidedByTheTotalsAndPaysItsShare() = runTest {
        val casino = CasinoState(CasinoRepository(CasinoDatabase(ApplicationProvider.getApplicationContext<Context>())))
        // The engine runs its delays on the runTest scope, so advanceUntilIdle completes each step
        // at once.
        val engine = BlackjackEngine(casino, this)
        val seen = mutableSetOf<HandResult>()
        // Up to 3000 rounds, stopping as soon as every result has been seen. Even rounds hit until
        // the player's turn ends and odd rounds stand at once, which mixes busts with stood hands.
        for (round in 0 until 3000) {
            if (seen.size == HandResult.entries.size) break
            val before = casino.balance
            engine.deal(); testScheduler.advanceUntilIdle()
            if (engine.phase == BjPhase.INSURANCE) { engine.answerInsurance(false); testScheduler.advanceUntilIdle() }
            while (engine.phase == BjPhase.PLAYER) {
                if (round % 2 == 0) engine.hit() else engine.stand()
                testScheduler.advanceUntilIdle()
            }
            assertEquals(BjPhase.DONE, engine.phase)
            val dealer = HandMath.total(engine.dealer.map { it.card })
            val dealerBj = HandMath.isBlackjack(engine.dealer.map { it.card })
            for (h in engine.hands) {
                val result = h.result!!
                seen += result
                // The order matters. A bust loses even when the dealer busts, and a player
                // blackjack pushes only against a dealer blackjack. A dealer blackjack beats every
                // other hand, including a drawn 21.
                val expected = when {
                    h.total > 21 -> HandResult.BUST
                    HandMath.isBlackjack(h.plain) -> if (dealerBj) HandResult.PUSH else HandResult.BLACKJACK
                    dealerBj -> HandResult.LOSE
                    dealer > 21 || h.total > dealer -> HandResult.WIN
                    h.total == dealer -> HandResult.PUSH
                    else -> HandResult.LOSE
                }
                assertEquals(expected, result)
                // The payout is bet × share / 2. A 10_000 bet returns 25_000 on blackjack, 20_000
                // on a win and 10_000 on a push; other results pay 0.
                val share = mapOf(HandResult.BLACKJACK to 5L, HandResult.WIN to 4L, HandResult.PUSH to 2L)[result] ?: 0L
                assertEquals(h.bet * share / 2, h.payout)
                // The balance moves by payout minus bet, and roundNet must report the same amount.
                assertEquals(before + h.payout - h.bet, casino.balance)
                assertEquals(h.payout - h.bet, engine.roundNet)
            }
        }
        // Fails if 3000 rounds never produced one of the results.
        assertEquals(HandResult.entries.toSet(), seen)
    }
}
