/*
 * Holds a composable lambda that draws a 54dp circular roulette number badge for an optional
 * number, run inside an AnimatedContent scope. With a number, the circle is filled and glows with
 * numberColor(n) and gets a brighter border. With null, it falls back to the panel colour, no
 * shadow and a faint border.
 */
package com.prirebex.casino.games.roulette

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prirebex.casino.ui.theme.CasinoColors

/**
 * Keeping the lambda in an object field creates it once, so every use shares the same instance.
 */
object NumberBadge {
  // Number badge: coloured by the number when set, "?" placeholder otherwise.
  internal val content: @Composable AnimatedContentScope.(Int?) -> Unit = { n ->
    Box(modifier = Modifier
        .size(54.dp)
        .shadow(
            elevation = (if (n != null) 12 else 0).dp,
            shape = CircleShape,
            ambientColor = if (n != null) numberColor(n) else Color.Transparent,
            spotColor = if (n != null) numberColor(n) else Color.Transparent
        )
        .clip(CircleShape)
        .background(if (n == null) CasinoColors.panel else numberColor(n))
        .border(2.dp, Color.White.copy(alpha = if (n == null) 0.08f else 0.6f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
      // The template prints the number, or "?" through the elvis operator when it is null. The
      // null case also gets the muted text colour to match the dim panel fill.
      Text(text = "${n ?: "?"}", color = if (n == null) CasinoColors.muted else
          Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
    }
  }
}
