/*
 * Runs Plinko rounds. drop() takes the stake and rolls a random left/right path, and the number of
 * right turns fixes the bucket and the multiplier. A single frame loop then moves every ball on a
 * shared millisecond clock, stamps peg and bucket hit times, and settles each ball with the casino
 * when it lands. The canvas reads the Compose state fields and also the plain maps, which it
 * re-reads whenever the frame counter ticks. Rows and risk cannot be changed while balls are in
 * flight or auto mode is running.
 */
package com.prirebex.casino.games.plinko

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.GameType
import com.prirebex.casino.core.Money

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.random.Random

class PlinkoEngine(private val casino: CasinoState, private val scope: CoroutineScope) {

    /**
     * changeRows keeps this within 8..16.
     */
    var rows by mutableIntStateOf(16)
    var risk by mutableStateOf(PlinkoRisk.MEDIUM)
    /**
     * Parsed on every drop; if parsing fails, drop returns false.
     */
    var betText by mutableStateOf("10,00")
    var auto by mutableStateOf(false); private set

    // ── render state (canvas reads these) ──
    val balls = mutableStateListOf<PlinkoBall>()
    val recent = mutableStateListOf<RecentHit>()
    /**
     * Bumped once per frame, so readers of this state redraw even when only the plain maps
     * changed.
     */
    var frame by mutableLongStateOf(0L); private set
    var landings by mutableIntStateOf(0); private set

    /** peg hit animation: childIdx (row*32+slot) -> time pressed */
    val pegHits = HashMap<Int, Float>()

    /** bucket hit animation: bucket -> time */
    val bucketHits = HashMap<Int, Float>()
    /**
     * step prunes floaters once they are more than 950 ms old on clockMs.
     */
    val floaters = ArrayList<Floater>()

    /**
     * Sum of clamped frame deltas, so it stops advancing while the loop is stopped.
     */
    var clockMs = 0f; private set
    private var lastActivityMs = 0f
    private var nextId = 1L

    private var loopJob: Job? = null
    private var autoJob: Job? = null

    val inFlight: Boolean get() = balls.isNotEmpty()

    /** Row / risk selection is locked while any ball is live or auto-drop runs. */
    val canConfigure: Boolean get() = balls.isEmpty() && !auto

    val multipliers: DoubleArray get() = PlinkoTables.multipliers(rows, risk)

    fun changeRows(value: Int) { if (canConfigure) rows = value.coerceIn(PlinkoTables.MIN_ROWS, PlinkoTables.MAX_ROWS) }
    fun changeRisk(value: PlinkoRisk) { if (canConfigure) risk = value }

    /**
     * Returns false without charging anything when the bet text doesn't parse or the casino
     * refuses the bet. Otherwise the stake is taken and the round is opened before the ball
     * exists.
     */
    fun drop(): Boolean {
        val bet = Money.parse(betText) ?: return false
        if (!casino.canBet(bet)) return false
        if (!casino.placeBet(bet)) return false
        casino.beginRound()
        val path = BooleanArray(rows) { Random.nextBoolean() }
        // Each right turn moves one bucket over, so bucket is 0..rows; 16 rows with 9 right turns
        // land in bucket 9.
        val bucket = path.count { it }
        val mult = PlinkoTables.multipliers(rows, risk)[bucket]
        // Fewer rows get longer segments.
        val segmentMs = 92f + (16 - rows) * 7f
        // jitter holds rows+2 offsets of up to ±0.08, one per waypoint.
        val ball = PlinkoBall(
            id = nextId++, rows = rows, path = path, bet = bet, multiplier = mult,
            bucket = bucket, segmentMs = segmentMs,
            // Slight physical imperfection per waypoint — statistics are unaffected.
            jitter = FloatArray(rows + 2) { (Random.nextFloat() - 0.5f) * 0.16f },
        )
        balls.add(ball)
        // Resets the loop's one-second idle countdown.
        lastActivityMs = clockMs
        ensureLoop()
        return true
    }

    fun toggleAuto() { if (auto) stopAuto() else startAuto() }

    private fun startAuto() {
        if (auto) return
        auto = true
        autoJob = scope.launch {
            while (auto) {
                // A refused or unparsable bet ends auto mode instead of retrying.
                if (!drop()) { auto = false; break }
                // The next drop comes 260 ms later, so several balls can be in flight at once.
                delay(260)
            }
        }
    }

    fun stopAuto() {
        auto = false
        autoJob?.cancel()
        autoJob = null
    }

    private fun ensureLoop() {
        // Only one frame loop runs at a time. A finished loop's job is inactive, so a later drop
        // starts a fresh one.
        if (loopJob?.isActive == true) return
        loopJob = scope.launch {
            var last = -1L
            try {
                while (true) {
                    // Stop once no balls are left and a second has passed without activity.
                    if (balls.isEmpty() && clockMs - lastActivityMs >= 1000f) break
                    withFrameNanos { now ->
                        val dt = if (last < 0) 16f else ((now - last) / 1_000_000f).coerceIn(0f, 48f)
                        last = now
                        step(dt)
                        frame++
                    }
                }
            } finally {
                // Runs also when the scope is cancelled with balls in flight: one step as long as
                // the longest fall lands them all, so every bet already taken is settled.
                if (balls.isNotEmpty()) step(balls.maxOf { it.totalMs })
            }
        }
    }

    private fun step(dt: Float) {
        clockMs += dt
        if (balls.isNotEmpty()) lastActivityMs = clockMs
        val landed = ArrayList<PlinkoBall>()
        for (b in balls) {
            b.elapsed += dt
            val k = (b.elapsed / b.segmentMs).toInt()
            // Catches lastWaypoint up to the segment index k, capped at rows+1 (the bucket), and
            // stamps one peg hit per row passed.
            while (b.lastWaypoint < k && b.lastWaypoint < b.rows + 1) {
                b.lastWaypoint++
                val w = b.lastWaypoint
                if (w in 1..b.rows) {
                    val row = w - 1
                    // The key is row*32 plus the touched peg's index, rightsBefore[row]+1. That
                    // index is at most 17, so keys never collide. For example, a right-then-left
                    // path stamps key 1 and then key 34.
                    pegHits[row * 32 + (b.rightsBefore[row] + 1)] = clockMs
                }
            }
            if (b.elapsed >= b.totalMs) landed.add(b)
        }
        // Landed balls are removed after the loop so that balls isn't modified while it is being
        // iterated.
        for (b in landed) {
            balls.remove(b)
            // For example, a bet of 1000 at 0.5× gives a win of 500.
            val win = (b.bet * b.multiplier).roundToLong()
            // Uses the current risk. changeRisk is refused while any ball is live, so this matches
            // the risk in force at drop time.
            casino.settle(GameType.PLINKO, b.bet, win, "${b.rows} vrstic · ${risk.label}")
            casino.endRound()
            bucketHits[b.bucket] = clockMs
            // Floaters appear only for multipliers of at least 1, with one colour for exactly 1
            // and another for anything above.
            if (b.multiplier >= 1) {
                floaters.add(
                    Floater(
                        b.bucket, "+${Money.format(win)}",
                        Color(if (b.multiplier > 1.0) 0xFF1EE68AL else 0xFFA9B8C9L), clockMs,
                    )
                )
            }
            // Newest first, capped at six. Ids come from the same counter as the balls, so they
            // never repeat.
            recent.add(0, RecentHit(nextId++, b.multiplier, b.bucket, b.rows))
            while (recent.size > 6) recent.removeAt(recent.lastIndex)
            landings++
        }
        if (floaters.isNotEmpty()) floaters.removeAll { clockMs - it.startMs > 950f }
    }
}

/**
 * Blends by distance from the centre bucket. With 16 rows, bucket 4 gives (4/8)^0.9 ≈ 0.54, bucket
 * 8 gives 0, and buckets 0 and 16 give 1.
 */
fun plinkoBucketColor(bucket: Int, rows: Int): Color {
    val half = rows / 2f
    val sev = ((abs(bucket - half) / half).coerceIn(0f, 1f)).pow(0.9f)
    return lerp(Color(0xFFFFC93CL), Color(0xFFFF3D5EL), sev)
}
