/*
 * Runs one roulette table. Bets are edited in a state map with snapshot-based undo. spin() fixes
 * the winning number up front and debits the stake, then animates the wheel and ball in a
 * coroutine so the ball lands in that number's pocket, and finally pays out and records history.
 * The spinning flag blocks every bet edit until that coroutine finishes. Per spin the casino sees
 * placeBet, beginRound, settle and endRound, in that order.
 */
package com.prirebex.casino.games.roulette

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.GameType
import com.prirebex.casino.core.Money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

/**
 * Ruletový stůl — sázky, otočení kolem (deterministický výsledek předem, koule
 * ho dostane přistát animovaně), výplata a historie.
 */
class RouletteEngine(private val casino: CasinoState, private val scope: CoroutineScope) {

    val chipValues = longArrayOf(100, 500, 2_500, 10_000, 50_000, 100_000, 500_000)

    /** Sázky rozpracované v aktuálním kole (vítězné i prohrané tu zůstávají do podkladu). */
    val bets = mutableStateMapOf<Spot, Long>()
    /**
     * Every bet edit first pushes a copy of the previous map here, so undo restores the exact
     * prior layout.
     */
    private val undoStack = ArrayList<Map<Spot, Long>>()
    var chip by mutableLongStateOf(500)

    var spinning by mutableStateOf(false); private set
    var lastResult: Int? by mutableStateOf(null); private set
    var lastWin by mutableLongStateOf(0); private set
    var lastBetTotal by mutableLongStateOf(0); private set
    var resultId by mutableIntStateOf(0); private set
    /** [id, číslo] posledních otočení, nejnovější první. */
    val history = mutableStateListOf<Pair<Int, Int>>()

    /** Úhel kola (°). Otáčí se i mezi roztočeními — díky continuous tweenu nikdy neskočí. */
    var wheelAngle by mutableFloatStateOf(0f)
    /** Poloha kuličky vůči kolu (°), rel = koule − kolo. */
    var ballRel by mutableFloatStateOf(0f)
    /** Poloměr dráhy kuličky (1 = vnější dráha, 0 = usazená v kapse). */
    var ballRadius by mutableFloatStateOf(0f)
    var ballVisible by mutableStateOf(false); private set

    private val progress = Animatable(0f)
    val totalBet: Long get() = bets.values.sum()

    fun placeChip(spot: Spot) {
        if (spinning) return
        // The whole pending stake must stay within the balance: 4,800 already on the table plus a
        // 500 chip against a 5,000 balance is refused.
        if (totalBet + chip > casino.balance) return
        undoStack.add(bets.toMap())
        bets[spot] = (bets[spot] ?: 0L) + chip
    }

    fun undo() {
        if (spinning || undoStack.isEmpty()) return
        val prev = undoStack.removeAt(undoStack.lastIndex)
        bets.clear(); bets.putAll(prev)
    }

    fun clear() {
        if (spinning || bets.isEmpty()) return
        undoStack.add(bets.toMap()); bets.clear()
    }

    fun doubleBets() {
        if (spinning || bets.isEmpty()) return
        if (totalBet * 2 > casino.balance) return
        undoStack.add(bets.toMap())
        // The doubled values are built in a separate map and then written back with putAll, so
        // bets is not modified while it is being iterated. The keys are unchanged, so every entry
        // is overwritten.
        val d = LinkedHashMap<Spot, Long>(); bets.forEach { (s, c) -> d[s] = c * 2 }; bets.putAll(d)
    }

    /**
     * spin() rechecks this before debiting. The minimum total stake is 100, and it must be covered
     * by the balance.
     */
    val canSpin get() = !spinning && bets.isNotEmpty() && totalBet >= Money.MIN_BET && totalBet <= casino.balance && !casino.bankrupt

    fun spin() {
        if (!canSpin) return
        val stake = totalBet
        // The stake is taken before the round begins. If the casino refuses it, nothing else
        // changes.
        if (!casino.placeBet(stake)) return
        casino.beginRound()
        spinning = true
        lastBetTotal = stake
        // The outcome is decided here, before any animation. The animation is only steered to land
        // on it.
        val result = Random.nextInt(37)
        // Payout is computed from this copy rather than from the live map.
        val placed = bets.toMap()

        scope.launch {
            val start = wheelAngle
            // The wheel adds 3 to 3.5 full turns, i.e. 1080 to 1260 degrees.
            val spins = Random.nextFloat() * 180f + 1080f
            // Úhel jedné kapsy je 360° / 37.
            val pocketTarget = Wheel.pocketIndex(result) * (360f / 37f)
            // Koule začíná na náhodném místě dráhy a proti rotaci kola obkroužit asi 6×,
            // až se při nejnižší rychlosti usadí v kapse vítězného čísla.
            val ballStart = Random.nextFloat() * 360f
            val rel0 = ballStart - start
            // relEnd is the backward travel, against the wheel, from rel0 to the pocket. The
            // remainder is kept in (-360, 0], and then six extra laps are taken off. For example,
            // with pocketTarget 100 and rel0 250: (100 - 250) % 360 = -150, then minus 2160 gives
            // -2310.
            var relEnd = (pocketTarget - rel0) % 360f
            if (relEnd > 0f) relEnd -= 360f
            relEnd -= 2160f
            // Shifts the resting point by up to ±15% of a pocket width.
            val wobble = 0.3f * ((Random.nextFloat() - 0.5f) * (360f / 37f))

            ballVisible = true
            ballRel = rel0
            ballRadius = 1f
            try {
                // Resets progress so every spin's tween starts from zero. The lambda runs on each
                // animation frame.
                progress.snapTo(0f)
                progress.animateTo(1f, tween(durationMillis = SPIN_MS, easing = LinearEasing)) {
                    val t = value
                    wheelAngle = start + spins * easeOutCubic(t)
                    // Koule brzdí brutálněji (easeOutQuart) a rotaci proti kolu dojede dřív.
                    val bt = (t / 0.82f).coerceAtMost(1f)
                    ballRel = rel0 + relEnd * easeOutQuart(bt) + wobble * bt
                    // Dráha se smrskne na náboj od ~52 % do usazení na konci.
                    ballRadius = when {
                        t < 0.52f -> 1f
                        t < 0.84f -> {
                            // At t = 0.68, x = 0.5: fall is 0.75, bounce is sin(1.5π)·0.1·0.5 = -0.05,
                            // so the radius is 0.70.
                            val x = (t - 0.52f) / 0.32f
                            val fall = 1f - x * x
                            val bounce = sin(PI.toFloat() * x * 3f) * 0.10f * (1f - x)
                            (fall + bounce).coerceIn(0f, 1f)
                        }
                        else -> 0f
                    }
                }
            } finally {
                // Runs also when the scope is cancelled mid-spin, so the bet already taken is settled
                // by the number chosen above and the round ends.
                // Pins the final pose exactly, regardless of the last animated frame.
                ballRadius = 0f
                ballRel = pocketTarget + wobble

                var payout = 0L
                // The multiplier includes the stake, so a winning 100 straight bet adds 3,600 to the
                // payout.
                for ((spot, amt) in placed) if (spot.covers(result)) payout += spot.returnMultiplier() * amt
                casino.settle(GameType.ROULETTE, stake, payout, "padla je $result")

                lastResult = result
                lastWin = payout
                // Ids grow with each spin, so repeated numbers stay distinct entries. Only the newest
                // 14 are kept.
                history.add(0, (++resultId) to result)
                while (history.size > 14) history.removeAt(history.lastIndex)
                spinning = false
                casino.endRound()
                // Bets carry over to the next round unless the new balance cannot cover them.
                if (totalBet > casino.balance) bets.clear()   // sázky na další kolo už zůstatek nepokryje
            }
        }
    }

    /** Pomalu otáčí nečinným kolem. */
    fun idle(dtMs: Float) {
        // Advances 0.012 degrees per millisecond, which is 12 degrees per second, wrapped into 0
        // to 360.
        if (!spinning) wheelAngle = (wheelAngle + 0.012f * dtMs) % 360f
    }

    private fun easeOutCubic(t: Float): Float = 1f - (1f - t).toDouble().pow(3.0).toFloat()
    private fun easeOutQuart(t: Float): Float = 1f - (1f - t).toDouble().pow(4.0).toFloat()

    private companion object {
        /** Délka celého roztočení (ms). */
        const val SPIN_MS = 7000
    }
}
