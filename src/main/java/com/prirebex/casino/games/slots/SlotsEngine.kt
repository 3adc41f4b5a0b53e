/*
 * Runs one three-reel slot round at a time. spin checks and places the bet, then picks a random
 * stop for each reel. A coroutine animates all reels at once, waits for each to land, scores the
 * grid and settles the payout with the casino. The Compose state fields let the UI follow
 * progress; stoppedReels climbs from 0 to 3 during a spin. Auto mode calls spin in a loop in its
 * own coroutine and polls spinning before it starts the next spin.
 */
package com.prirebex.casino.games.slots

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.GameType
import com.prirebex.casino.core.Money

import kotlin.math.floor
import kotlin.math.roundToLong
import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Stanje igre slotov: kolesa, zmage, samodejno vrtenje in izračun izplačila.
 */
class SlotsEngine(
    private val casino: CasinoState,
    private val scope: CoroutineScope,
) {
    /** Besedilo stave, privzeto „10,00“. */
    var betText by mutableStateOf("10,00")
    /**
     * Set from bet placement until settlement finishes; canSpin refuses while it is set, so spins
     * never overlap.
     */
    var spinning by mutableStateOf(false)
        private set
    var auto by mutableStateOf(false)
        private set

    /** Animirani položaji koles na traku. */
    val reels: List<Animatable<Float, AnimationVector1D>> =
        List(SlotMath.REELS) { Animatable(Random.nextInt(SlotMath.STRIP_SIZE).toFloat()) }

    /** Zmage zadnjega vrtenja. */
    val wins: SnapshotStateList<SlotWin> = mutableStateListOf<SlotWin>()

    /**
     * Rounded from bet times the summed multiplier, in the same units as the bet.
     */
    var lastPayout by mutableLongStateOf(0L)
        private set
    var lastMultiplier by mutableDoubleStateOf(0.0)
        private set
    /** Števec dokončanih vrtenj. */
    var resultId by mutableIntStateOf(0)
        private set

    /** Koliko koles se je v trenutnem vrtenju že ustavilo. */
    var stoppedReels by mutableIntStateOf(SlotMath.REELS)
        internal set

    /**
     * Held so that stopAuto can cancel the auto loop even while it waits in a delay.
     */
    private var autoJob: Job? = null

    fun canSpin(): Boolean {
        val bet = Money.parse(betText) ?: return false
        return !spinning && casino.canBet(bet)
    }

    /**
     * Zažene vrtenje. Vrne `true`, če je bila stava sprejeta in vrtenje zagnano.
     */
    fun spin(): Boolean {
        if (!canSpin()) return false
        // Parsed again because canSpin returns only a boolean; at this point the parse has already
        // succeeded once.
        val bet = Money.parse(betText) ?: return false
        if (!casino.placeBet(bet)) return false

        // beginRound and endRound bracket the whole round; endRound runs only after settlement.
        casino.beginRound()
        spinning = true
        wins.clear()
        stoppedReels = 0

        // The stops are fixed before any animation starts, so the animation only shows an outcome
        // already chosen.
        val stops = IntArray(SlotMath.REELS) { Random.nextInt(SlotMath.STRIP_SIZE) }

        scope.launch {
            val jobs = reels.mapIndexed { reel, position ->
                launch {
                    val current = position.value
                    // For example, with a strip size of 20, base 7, stop 3 and reel 0, the target
                    // is 7+40+((3-47) mod 20)=63, and 63 mod 20 = 3.
                    val base = floor(current).toInt()
                    // Cilj leži vsaj (reel + 2) obratov traku naprej in pristane na izbrani ustavitvi.
                    val target = base + SlotMath.STRIP_SIZE * (reel + 2) +
                        ((stops[reel] - base - SlotMath.STRIP_SIZE * (reel + 2))
                            .mod(SlotMath.STRIP_SIZE))
                    // Rahlo čez cilj, nato vzmet nazaj.
                    position.animateTo(
                        target + 0.22f,
                        tween(durationMillis = 950 + reel * 380,
                            easing = LinearOutSlowInEasing),
                    )
                    position.animateTo(
                        target.toFloat(),
                        spring(dampingRatio = 0.45f, stiffness = 380f),
                    )
                    // Položaj vrne v obseg enega traku.
                    position.snapTo(target.mod(SlotMath.STRIP_SIZE).toFloat())
                    // Counted as each reel lands; reel 0 has the shortest tween, so it usually
                    // stops first.
                    stoppedReels++
                }
            }
            // Scoring waits for all reels, so no result shows until every reel has landed.
            try {
                jobs.joinAll()
            } finally {
                // Runs also when the scope is cancelled mid-spin, so the bet already taken is settled
                // by the stops chosen above and the round ends.
                val result = SlotMath.evaluate(SlotMath.grid(stops))
                // Winning line multipliers add up; an empty result gives 0.0 and a payout of 0.
                val multiplier = result.sumOf { it.multiplier }
                val payout = (bet * multiplier).roundToLong()

                val detail = if (result.isEmpty()) "brez linije"
                    else result.joinToString(" ") { it.symbol.emoji.repeat(it.length) }
                // Settled before the wins are published, so the balance and history update first.
                casino.settle(GameType.SLOTS, bet, payout, detail)
                wins.addAll(result)
                lastPayout = payout
                lastMultiplier = multiplier
                // Rises once per finished spin, so the UI can react to each result even when the
                // payout repeats.
                resultId++
                spinning = false
                casino.endRound()
            }
        }
        return true
    }

    fun toggleAuto() {
        if (auto) stopAuto() else startAuto()
    }

    private fun startAuto() {
        if (auto) return
        auto = true
        autoJob = scope.launch {
            // spin returns false when the bet can't be placed, which ends the loop and clears
            // auto.
            while (auto && spin()) {
                // Čakaj, da se vrtenje konča.
                while (spinning) delay(50)
                // Ob zmagi počakaj dlje, da je vidna.
                val linger = if (wins.isEmpty()) 350L else 1100L
                delay(linger)
            }
            auto = false
        }
    }

    fun stopAuto() {
        // Clearing auto first also stops the loop when it is between checks.
        auto = false
        autoJob?.cancel()
        autoJob = null
    }
}
