/*
 * Holds one dropped ball's fixed left/right path, stake and multiplier, plus the animation
 * progress that the engine advances each frame.
 */
package com.prirebex.casino.games.plinko

/** One ball plus its precomputed path. */
class PlinkoBall(
    val id: Long,
    val rows: Int,
    val path: BooleanArray,
    val bet: Long,
    val multiplier: Double,
    val bucket: Int,
    val segmentMs: Float,
    val jitter: FloatArray,
) {
    var elapsed = 0f
    var lastWaypoint = 0
    // rightsBefore[r] = number of right turns taken before peg row r
    val rightsBefore = IntArray(rows + 1).also { r ->
        for (i in 1..rows) r[i] = r[i - 1] + if (path[i - 1]) 1 else 0
    }
    /**
     * One segment per peg row, plus the final fall into the bucket.
     */
    val totalMs get() = segmentMs * (rows + 1)
}
