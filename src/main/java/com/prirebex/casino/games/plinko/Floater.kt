/*
 * Label drawn over a bucket after a landing, aged against the engine clock.
 */
package com.prirebex.casino.games.plinko

import androidx.compose.ui.graphics.Color

class Floater(val bucket: Int, val text: String, val color: Color, val startMs: Float)
