/*
 * The app's palette and its dark Material theme. Screens draw with CasinoColors directly; the
 * Material colour scheme only covers what Material components fall back to.
 */
package com.prirebex.casino.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The colours are hard-coded, so bg must be kept equal to its resource by hand; nothing ties the
 * two together.
 */
object CasinoColors {
    val bg = Color(0xFF0B1621) // = R.color.bg
    val bgDeep = Color(0xFF07101A)
    val panel = Color(0xFF132230)
    val panel2 = Color(0xFF1A2B3C)
    val panel3 = Color(0xFF24384B)
    val line = Color(0xFF2B4054)
    val text = Color(0xFFEAF2F8)
    val textDim = Color(0xFFA9B8C9)
    val muted = Color(0xFF6F8397)
    /**
     * accent doubles as the Material primary, with onAccent as the colour for content drawn on it.
     */
    val accent = Color(0xFF1EE68A)
    val accentDark = Color(0xFF0FA862)
    val onAccent = Color(0xFF03200F)
    val red = Color(0xFFFF3D5E)
    val gold = Color(0xFFFFC93C)
    val pink = Color(0xFFFF4F8B)
    val blue = Color(0xFF4FB3FF)
}

@Composable
fun CasinoTheme(content: @Composable () -> Unit) {
    // Only these seven roles are set; darkColorScheme fills all the others, such as secondary and
    // tertiary, with its own dark defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = CasinoColors.accent,
            onPrimary = CasinoColors.onAccent,
            background = CasinoColors.bg,
            onBackground = CasinoColors.text,
            surface = CasinoColors.panel,
            onSurface = CasinoColors.text,
            error = CasinoColors.red,
        ),
        content = content,
    )
}
