/*
 * Runs one blackjack round against a dealer and exposes Compose state that the UI reads, plus
 * action methods that the UI calls. deal() takes the stake from the casino and deals four cards in
 * a coroutine with short delays. afterDeal() then offers insurance and checks for blackjacks. hit,
 * stand, double and split change the active hand and all end in advance(), which moves to the next
 * unfinished hand or hands over to dealerPlay(). finishRound() settles every hand and any
 * insurance with the casino. While a coroutine runs, busy stays true and the can* properties block
 * every public action.
 */
package com.prirebex.casino.games.blackjack

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.GameType
import com.prirebex.casino.core.Money

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BlackjackEngine(
    private val casino: CasinoState,
    private val scope: CoroutineScope,
) {
    private val shoe = Shoe(6)
    /**
     * Non-null only while afterDeal is suspended waiting for the insurance answer; answerInsurance
     * completes it and does nothing when it is null.
     */
    private var insuranceDecision: CompletableDeferred<Boolean>? = null
    private val dealerCards get() = dealer.map { it.card }

    var phase by mutableStateOf(BjPhase.IDLE)
        private set
    val dealer = mutableStateListOf<TableCard>()
    val hands = mutableStateListOf<BjHand>()
    var active by mutableIntStateOf(0)
        private set
    var busy by mutableStateOf(false)
        private set
    var discarding by mutableStateOf(false)
        private set
    var roundNet by mutableStateOf<Long?>(null)
        private set
    var insuranceBet by mutableLongStateOf(0L)
        private set
    var message by mutableStateOf<String?>(null)
        private set
    /**
     * Parsed with Money.parse only when deal() runs; text that does not parse makes deal() return
     * without starting a round.
     */
    var betText by mutableStateOf("10,00")

    // Oznaka seštevka samo za odkrite karte delivca.
    val dealerLabel: String?
        get() = dealer.filter { it.faceUp }.map { it.card }
            .takeIf { it.isNotEmpty() }?.let { HandMath.label(it) }

    val activeHand: BjHand? get() = hands.getOrNull(active)
    val canDeal get() = (phase == BjPhase.IDLE || phase == BjPhase.DONE) && !busy
    val canHit get() = phase == BjPhase.PLAYER && !busy && activeHand?.done == false
    val canDouble get() = activeHand?.let {
        // Doubling is allowed only on the first two cards, not on split aces, and only when the
        // balance covers the hand's bet a second time.
        canHit && it.cards.size == 2 && !it.splitAces && casino.balance >= it.bet
    } ?: false
    val canSplit get() = activeHand?.let {
        // Splitting is allowed only from the single starting hand, so there are never more than
        // two hands. It compares card value, not rank.
        canHit && hands.size == 1 && it.cards.size == 2 &&
            it.cards[0].card.value == it.cards[1].card.value && casino.balance >= it.bet
    } ?: false

    fun clearMessage() { message = null }

    fun deal() {
        if (!canDeal) return
        val bet = Money.parse(betText) ?: return
        // The stake leaves the balance before any card is dealt; if placing it fails, no round
        // starts and the state is untouched.
        if (!casino.canBet(bet) || !casino.placeBet(bet)) return
        casino.beginRound()
        busy = true
        scope.launch {
            // The previous round's cards stay on the table until the next deal, which raises
            // discarding for 320 ms before clearing them.
            if (dealer.isNotEmpty() || hands.isNotEmpty()) {
                discarding = true
                delay(320)
                dealer.clear(); hands.clear()
                discarding = false
            }
            roundNet = null; message = null; insuranceBet = 0L; active = 0
            phase = BjPhase.DEALING
            val hand = BjHand(bet); hands += hand
            delay(80); hand.cards += TableCard(shoe.draw(), true)
            delay(DEAL_MS); dealer += TableCard(shoe.draw(), true)
            delay(DEAL_MS); hand.cards += TableCard(shoe.draw(), true)
            // The hole card is dealt face down, so dealerLabel leaves it out until revealHole().
            delay(DEAL_MS); dealer += TableCard(shoe.draw(), false) // zakrita karta
            delay(530)
            afterDeal()
        }
    }

    private suspend fun afterDeal() {
        val hand = hands[0]
        val up = dealer[0].card
        val playerBj = HandMath.isBlackjack(hand.plain)

        // Zavarovanje: polovica stave, ob blackjacku delivca izplačilo 3×.
        if (up.rank == 1 && !playerBj) {
            // Integer halving: a bet of 1001 gives 500, and a bet of 1 gives 0, so no insurance is
            // offered.
            val ins = hand.bet / 2
            if (ins > 0 && casino.balance >= ins) {
                phase = BjPhase.INSURANCE; busy = false
                val deferred = CompletableDeferred<Boolean>()
                insuranceDecision = deferred
                // The round suspends here until answerInsurance is called. busy is false so the UI
                // can answer, and phase INSURANCE keeps the play actions disabled.
                val accept = deferred.await()
                insuranceDecision = null
                busy = true
                // If the offer is declined or the stake cannot be placed, insuranceBet stays 0 and
                // nothing is settled for it.
                if (accept && casino.placeBet(ins, false)) insuranceBet = ins
            }
        }

        val dealerBj = HandMath.isBlackjack(dealerCards)
        when {
            (up.rank == 1 || up.value == 10) && dealerBj -> { revealHole(); delay(550) }
            insuranceBet > 0 -> message = "Delivec nima blackjacka"
        }

        // A dealer blackjack ends the round before the player acts: a player blackjack pushes and
        // any other hand loses. Insurance is paid later in finishRound.
        if ((up.rank == 1 || up.value == 10) && dealerBj) {
            message = if (insuranceBet > 0) "Delivec ima blackjack – zavarovanje izplačano"
                      else "Delivec ima blackjack"
            hand.result = if (playerBj) HandResult.PUSH else HandResult.LOSE
            hand.done = true
            finishRound()
            return
        }
        if (playerBj) {
            revealHole(); delay(500)
            hand.result = HandResult.BLACKJACK; hand.done = true
            finishRound()
            return
        }
        // Only reached when neither side has blackjack; control returns to the UI for player
        // actions.
        phase = BjPhase.PLAYER; busy = false
    }

    fun answerInsurance(take: Boolean) { insuranceDecision?.complete(take) }

    fun hit() {
        if (!canHit) return
        val hand = hands[active]
        busy = true
        scope.launch {
            hand.cards += TableCard(shoe.draw(), true)
            delay(DEAL_MS)
            val t = hand.total
            when {
                t > 21 -> {
                    hand.result = HandResult.BUST; hand.done = true
                    delay(250); advance()
                }
                // Reaching exactly 21 closes the hand without waiting for stand.
                t == 21 -> { hand.done = true; advance() }
                else -> busy = false
            }
        }
    }

    fun stand() {
        if (!canHit) return
        busy = true
        scope.launch {
            hands[active].done = true
            advance()
        }
    }

    fun double() {
        if (!canDouble) return
        val hand = hands[active]
        // The extra stake is taken synchronously; the hand's bet is doubled only inside the
        // coroutine.
        if (!casino.placeBet(hand.bet, false)) return
        busy = true
        scope.launch {
            hand.bet *= 2; hand.doubled = true
            hand.cards += TableCard(shoe.draw(), true)
            delay(500)
            // A double gets exactly one card and the hand always closes, busted or not.
            if (hand.total > 21) hand.result = HandResult.BUST
            hand.done = true
            advance()
        }
    }

    fun split() {
        if (!canSplit) return
        val first = hands[0]
        if (!casino.placeBet(first.bet, false)) return
        busy = true
        scope.launch {
            val second = BjHand(first.bet)
            // The second card moves into the new hand, and each hand then receives one fresh card.
            second.cards += first.cards.removeAt(1).let { TableCard(it.card, true, true) }
            hands += second
            val aces = first.cards[0].card.rank == 1
            first.splitAces = aces; second.splitAces = aces
            delay(300)
            first.cards += TableCard(shoe.draw(), true)
            delay(DEAL_MS)
            second.cards += TableCard(shoe.draw(), true)
            delay(DEAL_MS)
            active = 0
            // Split aces are closed after their single extra card.
            if (aces) { first.done = true; second.done = true }
            advance()
        }
    }

    // Naslednja neodigrana roka; roka s 21 se samodejno zaključi.
    private suspend fun advance() {
        // Picks the first unfinished hand as active. A hand totalling 21 is closed automatically
        // and the search continues.
        while (true) {
            val idx = hands.indexOfFirst { !it.done }
            if (idx < 0) break
            active = idx
            if (hands[idx].total == 21) hands[idx].done = true else break
        }
        if (hands.all { it.done }) dealerPlay() else busy = false
    }

    private suspend fun dealerPlay() {
        phase = BjPhase.DEALER; busy = true
        delay(200); revealHole(); delay(650)
        // The dealer draws only if some hand is still standing, stopping once the total is 17 or
        // more.
        if (hands.any { it.result != HandResult.BUST }) {
            while (HandMath.total(dealerCards) < 17) {   // delivec vleče do 17
                dealer += TableCard(shoe.draw(), true)
                delay(700)
            }
        }
        val d = HandMath.total(dealerCards)
        // Busted hands keep BUST. If the dealer busts, every other hand wins. For example, a hand
        // of 19 against a dealer 18 wins, and against 19 it pushes.
        hands.filter { it.result != HandResult.BUST }.forEach { h ->
            h.result = when {
                d > 21 -> HandResult.WIN
                h.total > d -> HandResult.WIN
                h.total == d -> HandResult.PUSH
                else -> HandResult.LOSE
            }
        }
        finishRound()
    }

    private fun revealHole() { dealer.forEach { it.faceUp = true } }

    private fun finishRound() {
        var bet = 0L; var pay = 0L
        hands.forEach { h ->
            val p = when (h.result) {
                // Payouts include the stake: a 1000 bet pays 2500 on blackjack, 2000 on a win and
                // 1000 on a push.
                HandResult.BLACKJACK -> h.bet * 5 / 2   // 3:2
                HandResult.WIN -> h.bet * 2
                HandResult.PUSH -> h.bet
                else -> 0L
            }
            h.payout = p
            casino.settle(GameType.BLACKJACK, h.bet, p, h.result?.label)
            bet += h.bet; pay += p
        }
        if (insuranceBet > 0) {
            // Insurance returns three times its stake, so 500 pays 1500 against a dealer
            // blackjack.
            val p = if (HandMath.isBlackjack(dealerCards)) insuranceBet * 3 else 0L
            casino.settle(GameType.BLACKJACK, insuranceBet, p, "zavarovanje")
            bet += insuranceBet; pay += p
        }
        // Example: a lost 1000 hand with 500 insurance paid 1500 gives pay 1500, bet 1500 and a
        // net of 0.
        roundNet = pay - bet
        phase = BjPhase.DONE; busy = false
        casino.endRound()
    }

    /**
     * Delay in milliseconds between consecutive dealt cards.
     */
    private companion object { const val DEAL_MS = 380L }
}
