/*
 * Draws a hexagonal, tier-coloured rank badge on a Compose Canvas. RankBadge keeps one
 * TextMeasurer across recompositions and hands it to drawRankBadge, which paints in layers: glow,
 * body gradient, six facet strips, inner panel, rim strokes, an optional star, then the numerals.
 * Each later layer covers the earlier ones. hexPath and hexPoint use the same angle formula, so
 * the facet strips line up exactly with the outlines. When the badge is locked, every layer's
 * alpha is scaled down.
 */
package com.prirebex.casino.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import com.prirebex.casino.core.Rank
import com.prirebex.casino.core.Tier
import kotlin.math.cos
import kotlin.math.sin

/** A faceted hex badge for a rank — tier-coloured, level in the rank's Roman numerals. */
@Composable
fun RankBadge(rank: Rank?, size: Dp, modifier: Modifier = Modifier, locked: Boolean = false, showLevel: Boolean = true, glow: Boolean = true) {
    val tm = rememberTextMeasurer()
    Canvas(modifier.size(size)) { drawRankBadge(tm, rank, locked, showLevel, glow) }
}

internal fun hexPath(cx: Offset, r: Float): Path = Path().apply {
    for (i in 0..5) {
        // Vertex 0 is at -90°, which is the top point because screen y grows downward; each
        // further vertex steps 60° clockwise.
        val a = Math.toRadians(60.0 * i - 90.0)
        val x = cx.x + cos(a).toFloat() * r; val y = cx.y + sin(a).toFloat() * r
        if (i == 0) moveTo(x, y) else lineTo(x, y)
    }
    close()
}

/**
 * k = 6 gives the same point as k = 0, so the facet loop's k + 1 wraps back to the top vertex.
 */
private fun hexPoint(cx: Offset, r: Float, k: Int): Offset {
    val a = Math.toRadians(60.0 * k - 90.0)
    return Offset(cx.x + cos(a).toFloat() * r, cx.y + sin(a).toFloat() * r)
}

internal fun DrawScope.drawRankBadge(tm: TextMeasurer, rank: Rank?, locked: Boolean, showLevel: Boolean, glow: Boolean) {
    val s = size.minDimension
    val c = center
    // The 0.94 factor leaves room for the outer rim stroke, which reaches s * 0.0175 past the
    // path; for s = 100 that gives r = 47, still 3 px inside the edge.
    val r = s / 2f * 0.94f
    val tier = rank?.tier
    // dim multiplies every alpha below, so a locked badge draws at 32% opacity.
    val dim = if (locked) 0.32f else 1f
    val light = (tier?.light ?: Color(0xFF4A6377)).copy(alpha = dim)
    val dark = (tier?.dark ?: Color(0xFF1B2C3A)).copy(alpha = dim)

    // soft outer glow for gold tier and above
    if (glow && tier != null && !locked && tier.ordinal >= Tier.GOLD.ordinal) {
        drawCircle(Brush.radialGradient(listOf(tier.glow.copy(alpha = 0.45f), Color.Transparent), center = c, radius = s * 0.5f), radius = s * 0.5f, center = c)
    }

    val outer = hexPath(c, r)
    // metal body gradient
    drawPath(outer, Brush.linearGradient(listOf(light, dark), start = Offset(c.x - r, c.y - r), end = Offset(c.x + r * 0.6f, c.y + r)))

    // faceted shading: six wedge strips, one per hex side
    val inner = r * 0.58f
    for (k in 0..5) {
        val p0 = hexPoint(c, r, k); val p1 = hexPoint(c, r, k + 1)
        val q0 = hexPoint(c, inner, k); val q1 = hexPoint(c, inner, k + 1)
        val strip = Path().apply { moveTo(p0.x, p0.y); lineTo(p1.x, p1.y); lineTo(q1.x, q1.y); lineTo(q0.x, q0.y); close() }
        // Strip k runs from vertex k to vertex k + 1. Strips 0 and 5 meet at the top and are lit
        // brightest. Strips 2 and 3 meet at the bottom and are darkest, which gives a
        // light-from-above look.
        val shade = when (k) {
            0, 5 -> Color.White.copy(alpha = 0.28f * dim)
            1 -> Color.White.copy(alpha = 0.10f * dim)
            2, 3 -> Color.Black.copy(alpha = 0.22f * dim)
            else -> Color.Black.copy(alpha = 0.08f * dim)
        }
        drawPath(strip, shade)
    }

    // inner panel
    val innerPath = hexPath(c, inner)
    // The gradient centre is shifted up and left. Its radius of 1.6 * inner means the dark colour
    // is only reached beyond the panel's edge.
    drawPath(innerPath, Brush.radialGradient(listOf(light.copy(alpha = 0.9f * dim), dark), Offset(c.x - inner * 0.3f, c.y - inner * 0.4f), inner * 1.6f))
    // rim highlights
    drawPath(outer, Color.White.copy(alpha = 0.55f * dim), style = Stroke(width = s * 0.035f))
    drawPath(innerPath, Color.White.copy(alpha = 0.25f * dim), style = Stroke(width = s * 0.02f))

    // diamond tier: small upper-right star
    if (tier != null && !locked && tier.ordinal >= Tier.DIAMOND.ordinal) {
        val sc = Offset(c.x + r * 0.55f, c.y - r * 0.62f)
        val st = s * 0.11f
        val star = Path().apply {
            // Four tips at distance st alternate with four inner points at 0.25 * st, giving a
            // four-pointed star.
            moveTo(sc.x, sc.y - st); lineTo(sc.x + st * 0.25f, sc.y - st * 0.25f); lineTo(sc.x + st, sc.y)
            lineTo(sc.x + st * 0.25f, sc.y + st * 0.25f); lineTo(sc.x, sc.y + st); lineTo(sc.x - st * 0.25f, sc.y + st * 0.25f)
            lineTo(sc.x - st, sc.y); lineTo(sc.x - st * 0.25f, sc.y - st * 0.25f); close()
        }
        drawPath(star, Color.White)
    }

    // level numerals
    if (showLevel) {
        val text = rank?.roman ?: "–"
        // Texts of three or more characters shrink from 0.30 s to 0.24 s; for s = 100 that is 24
        // px instead of 30 px, converted with toSp through the DrawScope density.
        val fs = if (text.length >= 3) s * 0.24f else s * 0.30f
        val res = tm.measure(
            text, TextStyle(
                color = Color.White.copy(alpha = if (locked) 0.5f else 1f),
                fontSize = fs.toSp(), fontWeight = FontWeight.Black,
                shadow = Shadow(Color.Black.copy(alpha = 0.55f), Offset(0f, s * 0.03f), s * 0.06f),
            )
        )
        // Subtracting half the measured width and height centres the text on the badge.
        drawText(res, topLeft = Offset(c.x - res.size.width / 2f, c.y - res.size.height / 2f))
    }
}
