/*
 * Renders a Plinko game as a Compose screen driven by a PlinkoEngine and the shared CasinoState.
 * PlinkoScreen stacks a top bar, a board area and a control panel, and stops auto mode when
 * the screen leaves composition. The controls write the bet text, risk, row count and auto mode
 * back into the engine. PlinkoBoard reads the engine's pegs, buckets, floaters, balls and clock on
 * every frame and draws them on a Canvas. Hit timestamps for pegs and buckets are turned into
 * short eased animations measured against engine.clockMs.
 */
package com.prirebex.casino.games.plinko

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.ui.components.BetAmountField
import com.prirebex.casino.ui.components.CasinoButton
import com.prirebex.casino.ui.components.CasinoTopBar
import com.prirebex.casino.ui.components.MiniButton
import com.prirebex.casino.ui.components.Segmented
import com.prirebex.casino.ui.theme.CasinoColors

import kotlin.math.PI
import kotlin.math.sin

@Composable
fun PlinkoScreen(casino: CasinoState, engine: PlinkoEngine, onBack: () -> Unit, onOpenVip: () -> Unit) {
    val haptic = LocalHapticFeedback.current
    // Keyed on the landing count, so the effect restarts each time it changes; the zero check
    // skips the buzz on first composition before any ball has landed.
    LaunchedEffect(engine.landings) {
        if (engine.landings > 0) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
    // Unit as key means auto mode is stopped exactly once, when the screen is removed, not on
    // recomposition.
    DisposableEffect(Unit) { StopAutoOnDispose(engine) }

    Column(Modifier.fillMaxSize()) {
        CasinoTopBar(casino, "Plinko", onBack, onOpenVip)

        // Board with the recent-wins column overlaid at the top-right.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Drawn first so the recent-hits column, declared after it in the Box, sits on top of
            // the board.
            PlinkoBoard(engine, Modifier.fillMaxSize())
            RecentColumn(engine, Modifier.align(Alignment.TopEnd).padding(top = 6.dp, end = 6.dp))
        }

        PlinkoControls(casino, engine)
    }
}

// ---- Controls ----

@Composable
private fun PlinkoControls(casino: CasinoState, engine: PlinkoEngine) {
    // An unparseable or empty bet text counts as 0, so the enable checks below still get a number.
    val bet = Money.parse(engine.betText) ?: 0L
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
            .background(CasinoColors.panel).padding(horizontal = 14.dp, vertical = 14.dp),
    ) {
        // The bet field is locked while auto mode runs, so the stake cannot change between
        // automatic drops.
        BetAmountField(engine.betText, { engine.betText = it }, casino.balance, enabled = !engine.auto)
        Spacer(Modifier.height(10.dp))

        Row(verticalAlignment = Alignment.Bottom) {
            Column(Modifier.weight(1f)) {
                SmallLabel("Tveganje")
                Segmented(
                    options = PlinkoRisk.entries,
                    selected = engine.risk,
                    label = { it.label },
                    onSelect = engine::changeRisk,
                    enabled = engine.canConfigure,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.width(10.dp))
            Column {
                SmallLabel("Vrstice")
                Row(
                    Modifier.height(40.dp).clip(RoundedCornerShape(10.dp)).background(CasinoColors.bgDeep).padding(3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The row count is kept between 8 and 16 by disabling these buttons at the
                    // bounds rather than by clamping in the call.
                    MiniButton("\u2212", enabled = engine.canConfigure && engine.rows > PlinkoTables.MIN_ROWS) { engine.changeRows(engine.rows - 1) }
                    Text(
                        "${engine.rows}",
                        Modifier.width(30.dp),
                        color = CasinoColors.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                    )
                    MiniButton("+", enabled = engine.canConfigure && engine.rows < PlinkoTables.MAX_ROWS) { engine.changeRows(engine.rows + 1) }
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Top) {
            // Enabled whenever auto is on, so a running auto mode can always be stopped even if
            // the balance no longer covers the bet.
            CasinoButton(
                text = if (engine.auto) "Ustavi" else "Avto",
                onClick = { engine.toggleAuto() },
                modifier = Modifier.width(100.dp),
                enabled = engine.auto || casino.canBet(bet),
                color = if (engine.auto) CasinoColors.red else CasinoColors.panel3,
                contentColor = CasinoColors.text,
            )
            Spacer(Modifier.width(10.dp))
            // Manual drops are blocked during auto mode and when canBet rejects the parsed bet.
            CasinoButton("Spusti kroglico", { engine.drop() }, Modifier.weight(1f), enabled = !engine.auto && casino.canBet(bet))
        }
    }
}

@Composable private fun SmallLabel(text: String) = Text(
    text,
    Modifier.padding(start = 2.dp, bottom = 6.dp),
    color = CasinoColors.textDim,
    fontSize = 12.sp,
    fontWeight = FontWeight.SemiBold,
)

// ---- Recent column ----

@Composable
private fun RecentColumn(engine: PlinkoEngine, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        for (hit in engine.recent) {
            // Keying by hit id keeps each pill's Animatable bound to its own hit, so existing
            // pills keep their state when the list shifts and only a new entry pops in from scale
            // 0.
            key(hit.id) { RecentPill(hit) }
        }
    }
}

@Composable
private fun RecentPill(hit: RecentHit) {
    val scale = remember { Animatable(0f) }
    // A damping ratio of 0.5 overshoots past 1 before settling, giving the bounce; alpha is
    // clamped because the scale value briefly exceeds 1.
    LaunchedEffect(Unit) { scale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 500f)) }
    Box(
        Modifier
            .graphicsLayer { scaleX = scale.value; scaleY = scale.value; alpha = scale.value.coerceIn(0f, 1f) }
            .width(50.dp).height(24.dp).clip(RoundedCornerShape(6.dp))
            .background(plinkoBucketColor(hit.bucket, hit.rows)),
        contentAlignment = Alignment.Center,
    ) {
        Text(Money.mult(hit.multiplier), color = Color(0xFF2A0A06), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
    }
}

// ---- Board: pegs, buckets, score floaters, and balls ----

@Composable
fun PlinkoBoard(engine: PlinkoEngine, modifier: Modifier = Modifier) {
    val measurer = rememberTextMeasurer(cacheSize = 96)
    Canvas(modifier) {
        // Read only so the draw block depends on engine.frame; when that is Compose state, each
        // change to it redraws the canvas.
        @Suppress("UNUSED_VARIABLE") val frame = engine.frame
        val rows = engine.rows
        val g = PlinkoGeometry(size.width, size.height, rows, density)
        val now = engine.clockMs

        // Pegs, with a fading halo on recently struck pegs.
        for (r in 0 until rows) {
            // Row r holds r + 3 pegs, indices 0 to r + 2.
            for (k in 0..r + 2) {
                val p = g.peg(r, k)
                // Flat index r * 32 + k; with at most 16 rows, k stays at or below 17, so rows
                // never overlap (row 3, peg 2 maps to 98).
                val hitAt = engine.pegHits[r * 32 + k]
                if (hitAt != null) {
                    // The halo lasts 380 ms; at t = 0.5 it is drawn at 2.8 peg radii with
                    // alpha 0.175, and values outside 0..1 draw nothing.
                    val t = (now - hitAt) / 380f
                    if (t in 0f..1f) {
                        drawCircle(Color(0xFFFFFFFF).copy(alpha = 0.35f * (1f - t)), g.pegR * (1.6f + 2.4f * t), p)
                    }
                }
                drawCircle(Color(0xFFFFFFFF), g.pegR, p)
            }
        }

        // Buckets: gradient fill, bounce when hit, labels shrunk to fit.
        val mults = engine.multipliers
        // Base label size is 30% of the bucket width, capped at 12dp; a 30px bucket gives 9px.
        val fittedBase = (g.bucketW * 0.30f).coerceAtMost(12.dp.toPx())
        val style = TextStyle(Color(0xFF2A0A06), fontSize = fittedBase.toSp(), fontWeight = FontWeight.ExtraBold)
        // rows rows of pegs feed rows + 1 buckets, indexed 0 to rows.
        for (b in 0..rows) {
            val c = plinkoBucketColor(b, rows)
            val hitAt = engine.bucketHits[b]
            val squash: Float
            val glow: Float
            if (hitAt != null) {
                // Over 360 ms the bucket dips by sin(pi * t) of 28% of its height, deepest at t =
                // 0.5, and the glow fades linearly from full to none.
                val t = ((now - hitAt) / 360f)
                if (t in 0f..1f) {
                    squash = sin(PI.toFloat() * t) * g.bucketH * 0.28f
                    glow = 1f - t
                } else { squash = 0f; glow = 0f }
            } else { squash = 0f; glow = 0f }

            val cx = g.bucketX(b); val topY = g.bucketY - g.bucketH / 2f + squash
            // Glow mixes the bucket colour toward white by at most 35%, at the moment of the hit.
            val glowColor = lerp(c, Color.White, glow * 0.35f)
            // Darker base drawn slightly below the bucket.
            drawRoundRect(lerp(c, Color.Black, 0.45f), Offset(cx - g.bucketW / 2f, topY + 3.dp.toPx()), Size(g.bucketW, g.bucketH), CornerRadius(4.dp.toPx()))
            drawRoundRect(
                Brush.verticalGradient(listOf(lerp(glowColor, Color.White, 0.18f), glowColor), topY, topY + g.bucketH),
                Offset(cx - g.bucketW / 2f, topY), Size(g.bucketW, g.bucketH), CornerRadius(4.dp.toPx()),
            )
            var layout = measurer.measure(Money.mult(mults[b]), style)
            // Labels wider than 94% of the bucket are remeasured at a proportionally smaller size;
            // a 40px label in a 30px bucket gives s = 0.705, so 9px becomes about 6.3px.
            if (layout.size.width > g.bucketW * 0.94f) {
                val s = (g.bucketW * 0.94f) / layout.size.width
                layout = measurer.measure(Money.mult(mults[b]), style.copy(fontSize = (fittedBase * s).toSp()))
            }
            drawText(layout, topLeft = Offset(cx - layout.size.width / 2f, topY + (g.bucketH - layout.size.height) / 2f))
        }

        // +score floaters rising out of buckets.
        for (f in engine.floaters) {
            // Each floater lives 950 ms; t is clamped so late frames draw it fully faded at its
            // top position instead of past it.
            val t = ((now - f.startMs) / 950f).coerceIn(0f, 1f)
            val layout = measurer.measure(f.text, TextStyle(f.color.copy(alpha = 1f - t), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold))
            // The centre is clamped so the label is not cut off at the left or right edge of the
            // canvas when it comes from an outer bucket.
            val cx = g.bucketX(f.bucket).coerceIn(layout.size.width / 2f, size.width - layout.size.width / 2f)
            // Starts 10dp above the bucket row and rises 34dp over the floater's lifetime.
            drawText(layout, topLeft = Offset(cx - layout.size.width / 2f, g.bucketY - g.bucketH - 10.dp.toPx() - 34.dp.toPx() * t))
        }

        // Balls: soft glow corona + radial-gradient ball.
        for (b in engine.balls) {
            val p = g.ballPos(b)
            // Corona radius is 2.6 ball radii, fading from 45% pink to transparent.
            drawCircle(Brush.radialGradient(listOf(CasinoColors.pink.copy(alpha = 0.45f), Color.Transparent), p, g.ballR * 2.6f), g.ballR * 2.6f, p)
            // The gradient centre sits 0.35 radii up and left of the ball centre, placing the
            // light highlight toward the top-left.
            drawCircle(
                Brush.radialGradient(
                    colors = listOf(Color(0xFFFFC2D8), CasinoColors.pink, Color(0xFFB8154F)),
                    center = p - Offset(g.ballR * 0.35f, g.ballR * 0.35f),
                    radius = g.ballR * 1.4f,
                ),
                g.ballR, p,
            )
        }
    }
}
