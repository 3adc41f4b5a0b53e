/*
 * Renders a three-reel slot machine screen whose whole look is read from a SlotsEngine: reel
 * positions and velocities, the spinning and auto flags, the wins list, resultId and the last
 * payout. SlotsScreen measures the space left between the top bar and the controls and derives one
 * cell size that Machine, Reel and WinLines all share, so the reel columns and the win-line
 * overlay line up. Haptics are keyed on changes to stoppedReels and resultId. The controls send
 * bet text, spin and auto toggles back to the engine, and leaving the screen stops auto play.
 */
package com.prirebex.casino.games.slots

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.ui.components.BetAmountField
import com.prirebex.casino.ui.components.CasinoButton
import com.prirebex.casino.ui.components.CasinoTopBar
import com.prirebex.casino.ui.theme.CasinoColors
import kotlin.math.abs
import kotlin.math.floor

private val Gold = Color(0xFFFFC93C)
private val GoldDark = Color(0xFFB8780E)
private val LineColors = listOf(
    Color(0xFFFF4F8B), Color(0xFF4FB3FF), Color(0xFF1EE68A), Color(0xFFFFC93C), Color(0xFF9B6BFF),
)

@Composable
fun SlotsScreen(casino: CasinoState, engine: SlotsEngine, onBack: () -> Unit, onOpenVip: () -> Unit) {
    val haptic = LocalHapticFeedback.current

    // Haptics on reel stop
    LaunchedEffect(engine.stoppedReels) {
        // This effect re-runs each time stoppedReels changes; 0 is excluded so the reset at the
        // start of a spin gives no tick, and the spinning check skips any change after the spin
        // has ended.
        if (engine.stoppedReels in 1..3 && engine.spinning) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
    LaunchedEffect(engine.resultId) {
        // resultId starts at or below 0 before any spin, so the first composition gives no
        // feedback, and each new result id fires this once.
        if (engine.resultId > 0) {
            if (engine.wins.isNotEmpty()) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // Auto play is stopped when the screen leaves composition, so the engine does not keep
    // spinning with no screen showing it.
    DisposableEffect(Unit) { onDispose { engine.stopAuto() } }

    Column(Modifier.fillMaxSize()) {
        CasinoTopBar(casino, "Sloti", onBack, onOpenVip)

        // The weight gives this box all height left after the top bar and the controls, and
        // maxWidth and maxHeight below measure that space.
        BoxWithConstraints(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Cell size to fit width/height budget.
            val cellW = (maxWidth - 48.dp) / 3f
            // 48dp is taken off the width and 190dp off the height for the frame, marquee and
            // paytable; for example, 360dp by 500dp gives min(104dp, about 103.3dp), so the cell
            // is about 103.3dp.
            val cellH = (maxHeight - 190.dp) / 3f
            // The clamp wins over the budget, so on a very small screen every cell is still 56dp.
            val cell = minOf(cellW, cellH).coerceIn(56.dp, 112.dp)

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Machine(engine, cell)
                Spacer(Modifier.height(12.dp))
                Paytable()
            }
        }

        SlotsControls(casino, engine)
    }
}

@Composable
private fun Machine(engine: SlotsEngine, cell: Dp) {
    val shape = RoundedCornerShape(22.dp)
    Box {
        Column(
            Modifier
                .shadow(20.dp, shape, ambientColor = Gold, spotColor = Gold)
                .clip(shape)
                .background(Brush.verticalGradient(listOf(Color(0xFF5B1530), Color(0xFF2A0A1A))))
                .border(3.dp, Brush.verticalGradient(listOf(Gold, GoldDark)), shape)
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            MarqueeLights()
            Spacer(Modifier.height(6.dp))
            // Reels + win-line overlay
            Box {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One Reel is drawn per engine reel, but the overlay size and the layout
                    // budget both assume three columns.
                    for (reel in engine.reels.indices) Reel(engine, reel, cell)
                }
                // The overlay is drawn after the Row, so win lines sit on top of the symbols.
                WinLines(engine, cell, Modifier.matchParentSizeCompat(cell))
            }
        }
        // The 18dp offset pushes the banner down across the bottom edge of the frame.
        WinBanner(engine, Modifier.align(Alignment.BottomCenter).offset(y = 18.dp))
    }
}

// An overlay canvas sized to the reel block so win lines can span columns.
private fun Modifier.matchParentSizeCompat(cell: Dp): Modifier =
    this.size(cell * 3f + 6.dp * 2, cell * 3f)

@Composable
private fun MarqueeLights() {
    val t = rememberInfiniteTransition(label = "lights")
    val phase by t.animateFloat(0f, 1f, infiniteRepeatable(tween(900, easing = LinearEasing)), label = "phase")
    Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
        for (i in 0 until 4) {
            // phase times 4 steps through 0 to 3 four times per 900ms cycle; adding i and testing
            // parity lights every other bulb, so the lights appear to chase. At phase 0.3 the step
            // is 1, so bulbs 1 and 3 are lit on this side.
            val on = ((phase * 4).toInt() + i) % 2 == 0
            Box(Modifier.size(7.dp).clip(RoundedCornerShape(50)).background(if (on) Gold else GoldDark.copy(alpha = 0.4f)))
        }
        Text("  LUCKY 7  ", color = Gold, fontSize = 15.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
        for (i in 0 until 4) {
            // Testing for odd parity here lights the opposite bulbs from the left group at each
            // step.
            val on = ((phase * 4).toInt() + i) % 2 == 1
            Box(Modifier.size(7.dp).clip(RoundedCornerShape(50)).background(if (on) Gold else GoldDark.copy(alpha = 0.4f)))
        }
    }
}

@Composable
private fun Reel(engine: SlotsEngine, reel: Int, cell: Dp) {
    val anim = engine.reels[reel]
    val pos = anim.value
    // Blur scales with reel speed and reaches its full value of 1 at a speed of 60 or more; a
    // speed of 30 gives 0.5.
    val blur = (abs(anim.velocity) / 60f).coerceIn(0f, 1f)

    // Highlighted (winning) rows for this reel
    val winRows: Set<Int> = engine.wins
        .map { SlotMath.LINES[it.line][reel] to it }
        .filter { (_, win) -> reel < win.length }
        .map { it.first }
        .toSet()

    // This pulse runs for every reel all the time, but only cells where isWin is true use its
    // scale.
    val pulse = rememberInfiniteTransition(label = "pulse")
    val pulseScale by pulse.animateFloat(
        1f, 1.13f, infiniteRepeatable(tween(420), RepeatMode.Reverse), label = "p"
    )

    Box(
        modifier = Modifier
            .size(cell, cell * 3f)
            .clip(RoundedCornerShape(12.dp))
            .background(Brush.verticalGradient(listOf(Color(0xFFDCE3EA), Color.White, Color(0xFFDCE3EA))))
            .clipToBounds()
    ) {
        // winRows maps each win's line through SlotMath.LINES to this reel's row, keeping only
        // wins whose length reaches past this reel, so a win of length 2 marks rows on reels 0 and
        // 1 only.
        val base = floor(pos).toInt()
        // Six strip indices around the position cover the three visible rows plus partly visible
        // cells while moving. For example, pos 4.25 gives base 4; i = 3 sits at y = -0.25 cell, i
        // = 6 at 2.75 cells, and i = 2 and 7 are skipped by the next check.
        for (i in (base - 2)..(base + 3)) {
            val y = cell * (i - pos + 1f) // i == pos at window row 1
            if (y < -cell || y > cell * 3f) continue
            // When settled, indices base-1, base and base+1 fill window rows 0, 1 and 2, matching
            // the row numbers in SlotMath.LINES.
            val row = i - base + 1 // integer row only when settled
            // The 0.001 tolerance means a reel still easing into place shows no highlight even
            // after spinning has cleared.
            val isWin = !engine.spinning && abs(pos - base) < 0.001f && row in winRows
            Box(
                modifier = Modifier
                    .offset { IntOffset(0, y.roundToPx()) }
                    .size(cell)
                    .graphicsLayer {
                        val s = if (isWin) pulseScale else 1f
                        scaleX = s
                        scaleY = s * (1f + 0.35f * blur) // squash/stretch while spinning
                        // At full blur a cell keeps 55% opacity.
                        alpha = 1f - 0.45f * blur // motion blur
                    },
                contentAlignment = Alignment.Center,
            ) {
                if (isWin) {
                    Box(
                        Modifier
                            .size(cell * 0.86f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Gold.copy(alpha = 0.35f))
                            .border(2.dp, Gold, RoundedCornerShape(12.dp))
                    )
                }
                // The symbol comes from the strip index, not the window row, so a cell keeps its
                // symbol as it scrolls; the font is half the cell, so a 100dp cell uses 50sp.
                Text(SlotMath.symbolAt(i).emoji, fontSize = (cell.value * 0.50f).sp)
            }
        }
        // depth shading top/bottom
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    colorStops = arrayOf(
                        0.00f to Color.Black.copy(alpha = 0.28f),
                        0.22f to Color.Transparent,
                        0.78f to Color.Transparent,
                        1.00f to Color.Black.copy(alpha = 0.28f),
                    )
                )
            )
        )
    }
}

@Composable
private fun WinLines(engine: SlotsEngine, cell: Dp, modifier: Modifier) {
    // The early return also drops the glow transition, so it restarts from its initial value each
    // time lines appear.
    if (engine.spinning || engine.wins.isEmpty()) return
    val t = rememberInfiniteTransition(label = "lines")
    val glow by t.animateFloat(0.55f, 1f, infiniteRepeatable(tween(500), RepeatMode.Reverse), label = "glow")
    Canvas(modifier) {
        val cellPx = cell.toPx()
        val gap = 6.dp.toPx()
        engine.wins.forEach { win ->
            val rows = SlotMath.LINES[win.line]
            // Each column of the win gets a point at the centre of its cell: x steps by a cell
            // plus the 6dp gap, y by whole cells, since the rows in a reel have no gap. With a
            // 100px cell and a 6px gap, column 1 on row 2 lands at (156, 250).
            val pts = (0 until win.length).map { col ->
                Offset(col * (cellPx + gap) + cellPx / 2f, rows[col] * cellPx + cellPx / 2f)
            }
            // Colours are picked by line index modulo the five LineColors, so each line keeps the
            // same colour.
            val color = LineColors[win.line % LineColors.size]
            // glow under-stroke + crisp line
            for (i in 0 until pts.size - 1) {
                drawLine(color.copy(alpha = 0.35f * glow), pts[i], pts[i + 1], strokeWidth = 12.dp.toPx(), cap = StrokeCap.Round)
                drawLine(color.copy(alpha = glow), pts[i], pts[i + 1], strokeWidth = 4.dp.toPx(), cap = StrokeCap.Round)
            }
            pts.forEach { p -> drawCircle(color.copy(alpha = glow), radius = 5.dp.toPx(), center = p) }
        }
    }
}

@Composable
private fun WinBanner(engine: SlotsEngine, modifier: Modifier) {
    // The banner shows only after a result that paid something and hides as soon as the next spin
    // starts.
    val show = !engine.spinning && engine.resultId > 0 && engine.lastPayout > 0
    AnimatedVisibility(
        visible = show,
        modifier = modifier,
        enter = scaleIn(spring(dampingRatio = 0.45f, stiffness = 500f), initialScale = 0.5f) +
            fadeIn() + slideInVertically(initialOffsetY = { it / 2 }),
        exit = fadeOut(tween(150)),
    ) {
        Column(
            Modifier
                .shadow(14.dp, RoundedCornerShape(50))
                .clip(RoundedCornerShape(50))
                .background(Brush.horizontalGradient(listOf(Gold, Color(0xFFFF9F1C))))
                .padding(horizontal = 22.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("+${Money.format(engine.lastPayout)}  ·  ${Money.mult(engine.lastMultiplier)}",
                color = Color(0xFF3A1A00), fontSize = 16.sp, fontWeight = FontWeight.Black)
        }
    }
}

@Composable
private fun Paytable() {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(CasinoColors.panel)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Text("Izplačila na linijo (× stave) · 5 linij", color = CasinoColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // Symbols are listed in reverse declaration order, each with its three-of-a-kind pay, and
        // then a fixed two-cherry entry of 0.6 is added at the end.
        val rows = SlotSymbol.entries.reversed().map { s ->
            "${s.emoji}${s.emoji}${s.emoji}" to s.pay3
        } + listOf("${SlotSymbol.CHERRY.emoji}${SlotSymbol.CHERRY.emoji}" to SlotMath.CHERRY_PAIR)
        // Entries are laid out three per row; for seven entries the rows hold 3, 3 and 1.
        rows.chunked(3).forEach { group ->
            Row(Modifier.fillMaxWidth()) {
                group.forEach { (label, pay) ->
                    Row(Modifier.weight(1f).padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(label, fontSize = 12.sp)
                        Spacer(Modifier.width(4.dp))
                        Text(Money.mult(pay), color = CasinoColors.gold, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
                // Spacers fill the gaps in a short last row, so its entries keep a third of the
                // width and line up with the rows above.
                repeat(3 - group.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun SlotsControls(casino: CasinoState, engine: SlotsEngine) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
            .background(CasinoColors.panel)
            .padding(horizontal = 14.dp, vertical = 14.dp)
    ) {
        BetAmountField(
            value = engine.betText,
            onValueChange = { engine.betText = it },
            balance = casino.balance,
            enabled = !engine.auto && !engine.spinning,
        )
        Spacer(Modifier.height(12.dp))
        Row {
            CasinoButton(
                text = if (engine.auto) "Ustavi" else "Avto",
                onClick = { engine.toggleAuto() },
                enabled = engine.auto || engine.canSpin(),
                modifier = Modifier.width(100.dp),
                color = if (engine.auto) CasinoColors.red else CasinoColors.panel3,
                contentColor = CasinoColors.text,
            )
            Spacer(Modifier.width(10.dp))
            CasinoButton(
                text = if (engine.spinning) "Vrtenje…" else "Zavrti",
                onClick = { engine.spin() },
                enabled = !engine.auto && engine.canSpin(),
                modifier = Modifier.weight(1f),
                color = Gold,
                contentColor = Color(0xFF3A1A00),
            )
        }
    }
}
