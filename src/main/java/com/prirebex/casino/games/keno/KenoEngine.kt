/*
 * Drives one keno board: the player picks up to 10 of 40 numbers, and play() charges the bet,
 * decides a shuffled draw of 10, reveals it ball by ball in a coroutine, then settles the payout
 * from KenoTables and records the result. Every field the UI reads is Compose snapshot state.
 * phase moves IDLE → DRAWING → DONE, and any edit after DONE first resets the board to IDLE. Auto
 * mode repeats play() in its own job until it is stopped or a bet is refused.
 */
package com.prirebex.casino.games.keno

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/** Keno — izberi 1..10 polj izmed 40, igra izreže 10. Prireditev izračuna [KenoTables]. */
class KenoEngine(
    private val casino: CasinoState,
    private val scope: CoroutineScope,
) {

    /**
     * Holds distinct numbers in 1..NUMBERS and never more than MAX_PICKS, because toggle removes a
     * number that is already present instead of adding it twice.
     */
    val picks: SnapshotStateList<Int> = mutableStateListOf<Int>()
    /**
     * Fills one ball at a time during a draw so the UI can animate it; it is cleared when a round
     * starts or when a DONE board is edited.
     */
    val drawn: SnapshotStateList<Int> = mutableStateListOf<Int>()

    var risk by mutableStateOf(KenoRisk.MEDIUM)

    var betText by mutableStateOf("10,00")

    /**
     * DRAWING is set before the draw coroutine starts, so canPlay and canEdit block input straight
     * away.
     */
    var phase by mutableStateOf(KenoPhase.IDLE)
        private set

    var auto by mutableStateOf(false)
        private set

    var lastHits by mutableIntStateOf(0)
        private set
    var lastMultiplier by mutableDoubleStateOf(0.0)
        private set
    var lastPayout by mutableLongStateOf(0)
        private set

    /** Poveča se ob vsakem novem rezultatu. */
    var resultId by mutableIntStateOf(0)
        private set

    private var autoJob: Job? = null

    val drawing get() = phase == KenoPhase.DRAWING

    /** Med vlečenjem in v avtomatu planšete ni mogoče urejati. */
    val canEdit get() = !drawing && !auto

    /** Zadetki na trenutno (že izrezane) kroglice. */
    val hitsSoFar get() = drawn.count { it in picks }

    /** Plačilne tabele za trenutno izbiro in tveganje. */
    val multipliers get() = KenoTables.multipliers(picks.size, risk)

    fun canPlay(): Boolean {
        // Bet text that does not parse makes play impossible instead of throwing.
        val bet = Money.parse(betText) ?: return false
        return !drawing && picks.isNotEmpty() && casino.canBet(bet)
    }

    /** Preklopi izbiro polja. Po končanem žrebu (DONE) najprej počisti prejšnji rezultat. */
    fun toggle(n: Int) {
        if (!canEdit) return
        // Runs before the change, so the balls from the previous round disappear on the first edit
        // after it.
        startNewBoard()
        if (n in picks) picks.remove(n)
        else if (picks.size < KenoTables.MAX_PICKS) picks.add(n)
    }

    fun randomPick() {
        if (!canEdit) return
        startNewBoard()
        // A re-roll keeps the current pick count, so 4 picks give 4 new random numbers; with no
        // picks it fills all MAX_PICKS.
        val count = picks.size.takeIf { it > 0 } ?: KenoTables.MAX_PICKS
        picks.clear()
        picks.addAll((1..KenoTables.NUMBERS).shuffled().take(count))
    }

    fun clearPicks() {
        if (!canEdit) return
        startNewBoard()
        picks.clear()
    }

    fun changeRisk(r: KenoRisk) {
        if (canEdit) risk = r
    }

    private fun startNewBoard() {
        if (phase == KenoPhase.DONE) {
            drawn.clear()
            phase = KenoPhase.IDLE
        }
    }

    // ── Igranje ───────────────────────────────────────────────────────────────

    fun play(): Boolean {
        if (!canPlay()) return false
        val bet = Money.parse(betText) ?: return false
        // If the casino refuses the bet, nothing else changes: phase stays as it was and no round
        // begins.
        if (!casino.placeBet(bet)) return false

        casino.beginRound()
        phase = KenoPhase.DRAWING
        drawn.clear()

        // The picks and the table are captured before the coroutine, so settlement uses the board
        // as it was when the bet was placed.
        val selected = picks.toSet()
        // The whole draw is decided here; the loop below only reveals it.
        val draw = (1..KenoTables.NUMBERS).shuffled().take(KenoTables.DRAWN)
        val multipliers = KenoTables.multipliers(selected.size, risk)

        scope.launch {
            try {
                delay(120)
                for (n in draw) {
                    drawn.add(n)
                    // A hit pauses longer (210 ms against 150 ms), so each match stays on screen a
                    // little longer.
                    delay(if (n in selected) 210L else 150L)
                }
            } finally {
                // Runs also when the scope is cancelled mid-draw, so the bet already taken is settled
                // by the draw chosen above and the round ends.
                val hits = draw.count { it in selected }
                // hits is at most selected.size, and that is at least 1 because canPlay requires
                // picks, so the index stays inside the table of picks+1 entries. For example, 4 picks
                // with 2 hits reads the third entry.
                val multiplier = multipliers[hits]
                val payout = (bet * multiplier).roundToLong()
                casino.settle(
                    GameType.KENO, bet, payout,
                    "${selected.size} izbranih · $hits zadetkov · ${risk.label}",
                )

                lastHits = hits
                lastMultiplier = multiplier
                lastPayout = payout
                // Changes even when a round repeats the previous hits and payout, so an observer keyed
                // on it still sees a new result.
                resultId++
                phase = KenoPhase.DONE
                // Pairs with beginRound above and runs only after settlement.
                casino.endRound()
            }
        }
        return true
    }

    fun toggleAuto() {
        if (auto) stopAuto() else startAuto()
    }

    private fun startAuto() {
        // Auto mode needs at least one pick; starting it again while it runs is ignored.
        if (auto || picks.isEmpty()) return
        auto = true
        autoJob = scope.launch {
            if (!auto) {
                auto = false
                return@launch
            }
            if (phase == KenoPhase.DONE) {
                drawn.clear()
                phase = KenoPhase.IDLE
            }
            // If the first bet is refused, auto mode ends at once.
            if (!play()) {
                auto = false
                return@launch
            }
            while (true) {
                // Polls every 50 ms until the draw coroutine sets DONE, then waits 900 ms between
                // rounds.
                while (drawing) delay(50)
                delay(900)
                if (!auto) break
                if (phase == KenoPhase.DONE) {
                    drawn.clear()
                    phase = KenoPhase.IDLE
                }
                // The loop ends when a bet is refused, for example when the balance no longer
                // covers it.
                if (!play()) break
            }
            auto = false
        }
    }

    fun stopAuto() {
        auto = false
        // Cancelling stops further rounds. A draw that is already running still finishes and
        // settles, because play() launches it in scope and not inside this job.
        autoJob?.cancel()
        autoJob = null
    }
}
