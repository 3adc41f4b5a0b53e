/*
 * Draws the Keno game screen from the state held by a KenoEngine: a grid of 40 numbered tiles, a
 * strip of payout multipliers, a result banner and the bottom controls. Every composable reads
 * engine properties such as picks, drawn, phase, hitsSoFar, canEdit and auto, and recomposes as
 * they change. User actions go straight to engine methods (toggle, randomPick, clearPicks,
 * changeRisk, play, toggleAuto), so the screen keeps no game state of its own. Tile animations are
 * keyed on each tile's picked and drawn flags, so they replay only when those flags flip.
 */
package com.prirebex.casino.games.keno

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.ui.components.*
import com.prirebex.casino.ui.theme.CasinoColors

/**
 * Top and bottom colours of the vertical gradient on a picked tile; HitTop and HitBottom play the
 * same role for hit tiles, and HitTop also colours the hit glow shadow.
 */
private val PickTop = Color(0xFFB07BFF)
private val PickBottom = Color(0xFF6A2FD6)
private val HitTop = Color(0xFF5CFFB4)
private val HitBottom = Color(0xFF0FB96B)

@Composable
fun KenoScreen(casino: CasinoState, engine: KenoEngine, onBack: () -> Unit, onOpenVip: () -> Unit) {
    val haptics = LocalHapticFeedback.current
    // Rahel haptic ob vsakem novem zadetku.
    val hits = engine.hitsSoFar
    // The effect is keyed on the hit count, so it restarts each time hitsSoFar changes; the guard
    // keeps a reset to 0 from giving feedback.
    LaunchedEffect(hits) {
        if (hits > 0) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
    DisposableEffect(Unit) { AutoStopOnDispose(engine) }

    Column(Modifier.fillMaxSize()) {
        CasinoTopBar(casino, "Keno", onBack, onOpenVip)
        // The banner is laid on top of the grid and payout strip inside this Box, so showing it
        // never shifts the layout below.
        Box(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp)) {
            Column(Modifier.fillMaxSize()) {
                KenoGrid(engine, Modifier.weight(1f).fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                PayoutStrip(engine)
                Spacer(Modifier.height(10.dp))
            }
            ResultBanner(engine, Modifier.align(Alignment.TopCenter).padding(top = 6.dp))
        }
        KenoControls(casino, engine)
    }
}

@Composable
private fun KenoGrid(engine: KenoEngine, modifier: Modifier) {
    val cols = 8
    // Forty numbers in 8 columns gives 5 rows, so the grid always holds the numbers 1 to 40.
    val rows = KenoTables.NUMBERS / cols
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        val gap = 7.dp
        // Width and height available per cell after removing the gaps between them. For example,
        // 360dp of width gives (360 − 7·7) / 8 ≈ 38.9dp per column.
        val cellW = (maxWidth - gap * (cols - 1)) / cols
        val cellH = (maxHeight - gap * (rows - 1)) / rows
        // The smaller of the two sizes is used, so tiles stay square and the whole grid fits in
        // both directions.
        val cell = minOf(cellW, cellH)
        Column(verticalArrangement = Arrangement.spacedBy(gap)) {
            for (r in 0 until rows) {
                Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                    for (c in 0 until cols) {
                        // Numbers count row by row from 1: row 0, column 0 is 1, and row 4, column
                        // 7 is 8·4 + 7 + 1 = 40.
                        val n = r * cols + c + 1
                        KenoTile(
                            number = n,
                            picked = n in engine.picks,
                            drawn = n in engine.drawn,
                            size = cell,
                            enabled = engine.canEdit,
                        ) { engine.toggle(n) }
                    }
                }
            }
        }
    }
}

@Composable
private fun KenoTile(number: Int, picked: Boolean, drawn: Boolean, size: Dp, enabled: Boolean, onClick: () -> Unit) {
    // A hit is a number the player picked that was also drawn.
    val hit = picked && drawn

    // Izžreb: kratka rotacija ploščice, ob zadetku še pop skale.
    val pop = remember { Animatable(1f) }
    val flip = remember { Animatable(0f) }
    // Keyed on drawn. The tile snaps edge-on to 90° and turns back to face the viewer over 260 ms.
    // Because both calls run in the same coroutine, the pop bounce starts only after the flip
    // ends. When drawn goes back to false, both values snap to rest so the next round starts flat.
    LaunchedEffect(drawn) {
        if (drawn) {
            flip.snapTo(90f)
            flip.animateTo(0f, animationSpec = tween(260, easing = FastOutSlowInEasing))
            if (hit) {
                pop.snapTo(1.25f)
                pop.animateTo(1f, spring(dampingRatio = 0.35f, stiffness = 420f))
            }
        } else {
            flip.snapTo(0f); pop.snapTo(1f)
        }
    }
    // Vzmetni odziv ob izbiri (le če številka še ni izžrebana).
    val select = remember { Animatable(1f) }
    // The press bounce plays only when the tile becomes picked before it was drawn. Unpicking
    // restarts the effect but skips the animation, and the scale is already at 1.
    LaunchedEffect(picked) {
        if (picked && !drawn) {
            select.snapTo(0.82f)
            select.animateTo(1f, spring(dampingRatio = 0.4f, stiffness = 600f))
        }
    }
    val textColor by animateColorAsState(
        when {
            // Hit is tested first because a hit is also picked. Otherwise a hit would take the
            // white picked colour instead of its dark text on green.
            hit -> Color(0xFF03200F); picked -> Color.White
            drawn -> CasinoColors.red; else -> CasinoColors.textDim
        },
        label = "kenoText",
    )

    val shape = RoundedCornerShape(10.dp)
    // Same priority as the text colour: hit, then picked, then drawn-only, then untouched.
    val fill = when {
        hit -> Brush.verticalGradient(listOf(HitTop, HitBottom))
        picked -> Brush.verticalGradient(listOf(PickTop, PickBottom))
        drawn -> Brush.verticalGradient(listOf(Color(0xFF3A1820), Color(0xFF24121A)))
        else -> Brush.verticalGradient(listOf(CasinoColors.panel3, CasinoColors.panel2))
    }
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(size)
            .graphicsLayer {
                // Pop and select are multiplied, so the two bounces can overlap without one
                // overriding the other.
                val scale = pop.value * select.value
                scaleX = scale; scaleY = scale
                rotationY = flip.value
                // A larger camera distance, scaled by density, flattens the perspective of the Y
                // rotation so the tile does not appear to sweep toward the viewer mid-flip.
                cameraDistance = 12f * density
            }
            .shadow(if (hit) 12.dp else 0.dp, shape, ambientColor = HitTop, spotColor = HitTop)
            .clip(shape)
            .background(fill)
            .border(1.dp,
                if (drawn && !picked) CasinoColors.red.copy(alpha = 0.45f)
                else Color.White.copy(alpha = 0.06f), shape)
            .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Text size tracks the tile size, for example 0.36 × 40dp gives 14.4sp.
        Text(number.toString(), color = textColor, fontSize = (size.value * 0.36f).sp, fontWeight = FontWeight.ExtraBold)
        if (hit) {
            // majhen bel "hit" identifikator v kotu
            Box(
                Modifier.align(Alignment.TopEnd).padding(3.dp).size(size * 0.18f)
                    .clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.85f)),
            )
        }
    }
}

/**
 * Vodoraven trak z izplačili za vsako število zadetkov; trenutno število
 * zadetkov je poudarjeno.
 */
@Composable
private fun PayoutStrip(engine: KenoEngine) {
    val mults = engine.multipliers
    // In the IDLE phase the highlight index is -1, which matches no entry, so no column is
    // emphasised between rounds.
    val hitsNow = if (engine.phase == KenoPhase.IDLE) -1 else engine.hitsSoFar
    // With no multipliers, which happens when nothing is picked, a hint replaces the strip and the
    // function returns early.
    if (mults.isEmpty()) {
        Text("Izberi od 1 do 10 številk – ali pritisni Naključno.",
            color = CasinoColors.muted, fontSize = 12.sp, modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp))
        return
    }
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The list index is the hit count, so entry 0 is the payout for 0 hits and the column
        // matching hitsSoFar is the active one.
        mults.forEachIndexed { i, d ->
            val active = i == hitsNow
            // The active column uses the accent colour only when it actually pays. An active
            // zero-pay column gets a slightly lighter neutral panel instead.
            val bg by animateColorAsState(
                if (active && d > 0.0) CasinoColors.accent else if (active) CasinoColors.panel3 else CasinoColors.panel,
                label = "payBg",
            )
            Column(
                Modifier.width(54.dp).clip(RoundedCornerShape(9.dp)).background(bg).padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(if (d > 0.0) Money.mult(d) else "0×",
                    color = if (active && d > 0.0) CasinoColors.onAccent else if (d > 0.0) CasinoColors.text else CasinoColors.muted,
                    fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                Text("$i zad.",
                    color = if (active && d > 0.0) CasinoColors.onAccent.copy(alpha = 0.7f) else CasinoColors.muted,
                    fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun ResultBanner(engine: KenoEngine, modifier: Modifier) {
    // Shown only in the DONE phase, so it pops in with a springy scale and fade when a round ends
    // and disappears when the phase moves on.
    AnimatedVisibility(
        visible = engine.phase == KenoPhase.DONE,
        modifier = modifier,
        enter = scaleIn(spring(dampingRatio = 0.5f, stiffness = 500f), initialScale = 0.6f) + fadeIn(),
        exit = scaleOut(targetScale = 0.8f) + fadeOut(),
    ) {
        // A round counts as won only when it paid more than zero. The banner then shows the
        // multiplier and amount; otherwise it shows the hit count and a no-win line.
        val won = engine.lastPayout > 0
        val shape = RoundedCornerShape(16.dp)
        Column(
            Modifier.shadow(18.dp, shape).clip(shape).background(CasinoColors.bgDeep.copy(alpha = 0.94f))
                .border(2.dp, if (won) CasinoColors.accent else CasinoColors.line, shape)
                .padding(horizontal = 26.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(if (won) Money.mult(engine.lastMultiplier) else "${engine.lastHits} zadetkov",
                color = if (won) CasinoColors.accent else CasinoColors.textDim, fontSize = 26.sp, fontWeight = FontWeight.Black)
            Text(if (won) "+${Money.format(engine.lastPayout)} · ${engine.lastHits} zadetkov" else "Brez dobitka",
                color = CasinoColors.textDim, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Spodnja kontrolna ploskev: vnos stave, težavnost, pogosti gumbi za izbor
 * (Naključno/Počisti) vidni ves čas, in "Igraj"/"Avto" skupaj.
 */
@Composable
private fun KenoControls(casino: CasinoState, engine: KenoEngine) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
            .background(CasinoColors.panel)
            .padding(horizontal = 14.dp, vertical = 14.dp),
    ) {
        // The bet can be edited between rounds but is locked while auto play runs.
        BetAmountField(engine.betText, { engine.betText = it }, casino.balance, enabled = !engine.auto)
        Spacer(Modifier.height(10.dp))
        // Risk selection follows the same canEdit gate as the grid, so it cannot change while a
        // draw is in progress.
        Segmented(KenoRisk.entries, engine.risk, { it.label }, engine::changeRisk, Modifier.fillMaxWidth(), engine.canEdit)
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            MiniButton("Naključno", enabled = engine.canEdit) { engine.randomPick() }
            Spacer(Modifier.width(6.dp))
            // Clear is also disabled when nothing is picked.
            MiniButton("Počisti", enabled = engine.canEdit && engine.picks.isNotEmpty()) { engine.clearPicks() }
            Spacer(Modifier.weight(1f))
            Text("Izbrano ${engine.picks.size}/10", color = CasinoColors.textDim, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Top) {
            CasinoButton(
                text = if (engine.auto) "Ustavi" else "Avto",
                onClick = { engine.toggleAuto() },
                modifier = Modifier.width(100.dp),
                enabled = engine.auto || engine.canPlay(),
                color = if (engine.auto) CasinoColors.red else CasinoColors.panel3,
                contentColor = CasinoColors.text,
            )
            Spacer(Modifier.width(10.dp))
            CasinoButton(
                text = if (engine.drawing) "Žrebanje…" else "Igraj",
                onClick = { engine.play() },
                modifier = Modifier.weight(1f),
                enabled = !engine.auto && engine.canPlay(),
            )
        }
    }
}
