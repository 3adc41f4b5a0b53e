/*
 * The single-zero wheel: its 37 pockets in wheel order, where a number sits on it, which numbers
 * are red, and the colour each number is drawn in.
 */
package com.prirebex.casino.games.roulette

import androidx.compose.ui.graphics.Color

object Wheel {
    val ORDER = intArrayOf(
        0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10,
        5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26,
    )
    private val RED = setOf(1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36)

    /** Index of [n]'s pocket in [ORDER]. */
    fun pocketIndex(n: Int): Int = ORDER.indexOf(n)

    fun isRed(n: Int): Boolean = n in RED
}

/** Green for 0, then red or black. */
fun numberColor(n: Int): Color = when {
    n == 0 -> Color(0xFF0F9D58)
    Wheel.isRed(n) -> Color(0xFFE0243A)
    else -> Color(0xFF1B2027)
}
