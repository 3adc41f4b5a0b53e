/*
 * Draws one suit symbol as filled shapes on a Compose canvas, inside a square of side size whose
 * top-left corner is topLeft. Each shape is given in unit coordinates from 0 to 1 and mapped
 * through px and py, so one figure scales to any size. Hearts and spades are cubic curves,
 * diamonds are quadratic curves, and clubs are circles plus a triangle stem, all filled with the
 * single color.
 */
package com.prirebex.casino.games.blackjack

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

fun DrawScope.drawSuit(
    suit: Suit,
    topLeft: Offset,
    size: Float,
    color: Color,
) {
    // Map unit coordinates inside the size x size box to canvas coordinates.
    fun px(u: Float) = topLeft.x + size * u
    fun py(v: Float) = topLeft.y + size * v

    when (suit) {
        Suit.HEARTS -> {
            drawPath(
                Path().apply {
                    // Starts at the bottom tip, runs up the left lobe to the top notch at .27,
                    // then mirrors the right lobe about u = .5 back to the tip.
                    moveTo(px(.50f), py(.92f))
                    // Control points at -.04 and 1.04 sit just past the box edges, so the lobes
                    // can reach slightly outside the square.
                    cubicTo(px(.12f), py(.64f), px(-.04f), py(.38f), px(.16f), py(.17f))
                    cubicTo(px(.31f), py(.02f), px(.48f), py(.10f), px(.50f), py(.27f))
                    cubicTo(px(.52f), py(.10f), px(.69f), py(.02f), px(.84f), py(.17f))
                    cubicTo(px(1.04f), py(.38f), px(.88f), py(.64f), px(.50f), py(.92f))
                    close()
                },
                color,
            )
        }
        Suit.DIAMONDS -> {
            drawPath(
                Path().apply {
                    moveTo(px(.50f), py(.02f))
                    // Each control point lies inside the straight edge, toward the centre, which
                    // gives the diamond concave sides.
                    quadraticBezierTo(px(.68f), py(.30f), px(.90f), py(.50f))
                    quadraticBezierTo(px(.68f), py(.70f), px(.50f), py(.98f))
                    quadraticBezierTo(px(.32f), py(.70f), px(.10f), py(.50f))
                    quadraticBezierTo(px(.32f), py(.30f), px(.50f), py(.02f))
                    close()
                },
                color,
            )
        }
        Suit.SPADES -> {
            drawPath(
                Path().apply {
                    moveTo(px(.50f), py(.03f))
                    cubicTo(px(.86f), py(.33f), px(1.04f), py(.52f), px(.86f), py(.70f))
                    // The right lobe ends at .52, .68, where the triangular stem begins and widens
                    // to run from .38 to .62 at the bottom.
                    cubicTo(px(.72f), py(.83f), px(.56f), py(.78f), px(.52f), py(.68f))
                    lineTo(px(.62f), py(.97f))
                    lineTo(px(.38f), py(.97f))
                    lineTo(px(.48f), py(.68f))
                    cubicTo(px(.44f), py(.78f), px(.28f), py(.83f), px(.14f), py(.70f))
                    cubicTo(px(-.04f), py(.52f), px(.14f), py(.33f), px(.50f), py(.03f))
                    close()
                },
                color,
            )
        }
        Suit.CLUBS -> {
            // The leaf radius is a fifth of size, so a size of 40 gives circles of radius 8.
            val r = size * .200f
            drawCircle(color, r, Offset(px(.50f), py(.27f)))
            drawCircle(color, r, Offset(px(.27f), py(.56f)))
            drawCircle(color, r, Offset(px(.73f), py(.56f)))
            // A smaller middle circle fills the gap where the three leaves meet.
            drawCircle(color, size * .130f, Offset(px(.50f), py(.50f)))
            drawPath(
                Path().apply {
                    moveTo(px(.50f), py(.52f))
                    lineTo(px(.63f), py(.97f))
                    lineTo(px(.37f), py(.97f))
                    close()
                },
                color,
            )
        }
    }
}
