package com.prirebex.casino.ui

import androidx.compose.ui.graphics.Color

/** Visual-only animated particle. */
private class Particle(val x: Float, val delay: Float, val speed: Float, val size: Float, val color: Color, val spin: Float, val sway: Float)
