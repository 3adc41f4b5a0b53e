/*
 * Fits a board of the given row count into a width×height canvas and turns a ball's elapsed time
 * into a screen position by interpolating between per-segment waypoints.
 */
package com.prirebex.casino.games.plinko

import androidx.compose.ui.geometry.Offset

import kotlin.math.max
import kotlin.math.min

class PlinkoGeometry(width: Float, height: Float, val rows: Int, density: Float) {

    val cx = width / 2f
    /**
     * Horizontal peg spacing; 16 rows on a 352 px width give 20 px.
     */
    val sx = width / (rows + 1.6f)
    val bucketH = (sx * 0.85f).coerceIn(20f * density, 34f * density)
    val bucketW = sx * 0.9f

    val sy: Float
    val top: Float
    val bucketY: Float

    val pegR: Float = max(sx * 0.105f, 2.2f * density)
    val ballR: Float

    init {
        val pad = 10f * density
        // Row spacing is the smaller of near-square spacing and what fits in the height after half
        // a bucket and the padding.
        sy = min(sx * 0.95f, (height - bucketH / 2f - pad * 2f) / (rows + 0.85f))
        val fieldH = sy * (rows + 0.85f) + bucketH / 2f
        val topPad = max(pad, (height - fieldH) / 2f)
        top = topPad + sy * 0.9f
        bucketY = top + sy * (rows - 1) + sy * 0.95f
        ballR = min(sx * 0.27f, sy * 0.32f)
    }

    /** Peg coordinates for row [r] and peg index [i]. */
    fun peg(r: Int, i: Int): Offset =
        Offset(cx + (i - (r + 2) / 2f) * sx, top + r * sy)

    fun bucketX(b: Int): Float = cx + (b - rows / 2f) * sx

    // Path waypoints: k = 0 drop point, 1..rows peg rows (ball stops just above
    // the peg), rows+1 bucket center.
    private fun waypoint(ball: PlinkoBall, k: Int): Offset = when {
        k <= 0 -> Offset(cx + ball.jitter[0] * sx, top - sy * 0.9f)
        k <= rows -> {
            val r = k - 1
            Offset(
                cx + (ball.rightsBefore[r] - r / 2f + ball.jitter[k]) * sx,
                top + r * sy - (pegR + ballR) * 0.92f,
            )
        }
        else -> Offset(bucketX(ball.bucket), bucketY - bucketH * 0.1f)
    }

    fun ballPos(ball: PlinkoBall): Offset {
        val p = ball.elapsed / ball.segmentMs
        // Clamping k to rows and f to 1 parks the ball on its bucket once elapsed passes totalMs.
        val k = p.toInt().coerceIn(0, rows)
        val f = (p - k).coerceIn(0f, 1f)
        val a = waypoint(ball, k)
        val b = waypoint(ball, k + 1)
        val x = a.x + (b.x - a.x) * f
        val dy = b.y - a.y
        // The first segment falls as f². Later segments use -0.8f+1.8f², which dips to about
        // -0.09·dy near f≈0.22, a small bounce before reaching the next waypoint.
        val y = a.y + (if (k == 0) dy * f * f else (-0.8f * f + 1.8f * f * f) * dy)
        return Offset(x, y)
    }
}
