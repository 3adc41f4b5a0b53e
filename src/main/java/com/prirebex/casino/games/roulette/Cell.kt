package com.prirebex.casino.games.roulette

import androidx.compose.ui.graphics.Color

/** One betting-layout cell with its position and size. */
private class Cell(
    val spot: Spot,
    val label: String,
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float,
    val bg: Color,
    val diamond: Color? = null,
)
