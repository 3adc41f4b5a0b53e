/*
 * Draws the roulette table from a RouletteEngine: the wheel turned by engine.wheelAngle with the
 * ball while it is visible, the last number and the history, the betting board laid out in Cells,
 * the chips, the bet actions and the spin button. A frame loop turns the idle wheel while the
 * screen shows. The screen keeps no game state of its own.
 */
package com.prirebex.casino.games.roulette

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.ui.components.CasinoButton
import com.prirebex.casino.ui.components.CasinoTopBar
import com.prirebex.casino.ui.components.MiniButton
import com.prirebex.casino.ui.theme.CasinoColors

import kotlin.math.cos
import kotlin.math.sin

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

/**
 * Background shared by every cell that is not a number: the 2:1 columns, the dozens and the
 * even-money spots.
 */
private val Felt = Color(0xFF0E5A43)

/**
 * The board in grid units, 14 wide and 5 high: 0 on the left, 1–36 in three rows with 3, 6, … on
 * top, the 2:1 columns on the right, the dozens and the even-money spots below.
 */
private val CELLS: List<Cell> = buildList {
    /**
     * 0 spans all three number rows: it sits at x 0 with a height of 3.
     */
    add(Cell(Spot.Straight(0), "0", 0f, 0f, 1f, 3f, numberColor(0)))
    /**
     * Integer division and remainder place the numbers by column: x is 1 + (n−1)/3 and y is 2 −
     * (n−1)%3, so 1 sits bottom left and 3 top left. For example, 14 gives x 1 + 4 = 5 and y 2 − 1
     * = 1. The numbers fill x 1 to 12.
     */
    for (n in 1..36) add(Cell(Spot.Straight(n), "$n", 1f + (n - 1) / 3, 2f - (n - 1) % 3, 1f, 1f, numberColor(n)))
    /**
     * Column c is drawn at y 3 − c, beside the row where (n−1)%3 = c−1, e.g. c 1 at y 2 next to 1,
     * 4, 7, …
     */
    for (c in 1..3) add(Cell(Spot.Column(c), "2:1", 13f, 3f - c, 1f, 1f, Felt))
    /**
     * Each dozen is 4 units wide and sits beneath its 12 numbers, e.g. d 2 starts at x 5 under 13
     * to 24.
     */
    for (d in 1..3) add(Cell(Spot.Dozen(d), "${(d - 1) * 12 + 1}–${d * 12}", 1f + (d - 1) * 4, 3f, 4f, 1f, Felt))
    /**
     * Six even-money spots, each 2 units wide, fill x 1 to 12 on the last row. Red and Black get a
     * diamond in the colour of 1 and 2, which numberColor makes red and black.
     */
    listOf(Spot.Low to "1–18", Spot.Even to "Sodo", Spot.Red to "Rdeče", Spot.Black to "Črno", Spot.Odd to "Liho", Spot.High to "19–36")
        .forEachIndexed { i, (spot, label) ->
            val diamond = when (spot) { Spot.Red -> numberColor(1); Spot.Black -> numberColor(2); else -> null }
            add(Cell(spot, label, 1f + i * 2, 4f, 2f, 1f, Felt, diamond))
        }
}

@Composable
fun RouletteScreen(casino: CasinoState, engine: RouletteEngine, onBack: () -> Unit, onOpenVip: () -> Unit) {
    // Turns the idle wheel on every frame while the screen shows.
    LaunchedEffect(Unit) {
        // last −1 means no frame has been seen yet, so the first frame only records its time.
        // Later frames pass the gap in milliseconds, e.g. frames 16 666 667 ns apart give about
        // 16.67.
        var last = -1L
        // The effect starts once when the screen enters composition and is cancelled when it
        // leaves, which is what ends this endless loop.
        while (true) withInfiniteAnimationFrameNanos { now ->
            if (last >= 0) engine.idle((now - last) / 1_000_000f)
            last = now
        }
    }

    Column(Modifier.fillMaxSize()) {
        CasinoTopBar(casino, "Ruleta", onBack, onOpenVip)
        // Only this middle column scrolls; weight(1f) gives it the height left between the top bar
        // and the controls, which stay fixed.
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                WheelView(engine, Modifier.size(170.dp))
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    AnimatedContent(engine.lastResult, Modifier.testTag("lastResult"), label = "result",
                        content = NumberBadge.content)
                    Spacer(Modifier.height(8.dp))
                    // The win and stake lines show only once lastResult is not null.
                    if (engine.lastResult != null) {
                        val win = engine.lastWin
                        // The colour is accent when the win beats the stake, red when nothing came
                        // back, and plain otherwise, e.g. a stake of 100 with a win of 100 or 50.
                        Text("Dobitek ${Money.format(win)}", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold,
                            color = when { win > engine.lastBetTotal -> CasinoColors.accent; win == 0L -> CasinoColors.red; else -> CasinoColors.text })
                        Text("Vložek ${Money.format(engine.lastBetTotal)}", color = CasinoColors.textDim, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    // Newest first.
                    Row(Modifier.testTag("history").horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                        // Only the second value of each history pair is drawn; the row scrolls
                        // sideways when the balls outgrow the column.
                        for ((_, n) in engine.history) {
                            Box(Modifier.size(22.dp).clip(CircleShape).background(numberColor(n)), contentAlignment = Alignment.Center) {
                                Text("$n", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Board(engine)
            Spacer(Modifier.height(10.dp))
        }
        // Placed outside the scroll area, so the chips and the spin button stay on screen.
        RouletteControls(engine)
    }
}

@Composable
private fun WheelView(engine: RouletteEngine, modifier: Modifier) {
    // Caches up to 40 text layouts, room for all 37 pocket labels, so redraws while the wheel
    // turns reuse them.
    val measurer = rememberTextMeasurer(cacheSize = 40)
    Canvas(modifier) {
        // r is half the shorter side, so the wheel fits a canvas that is not square.
        val r = size.minDimension / 2f
        val c = center
        // Each of the 37 pockets spans about 9.73°.
        val seg = 360f / 37
        drawCircle(Color(0xFF2A0A12), r, c)
        drawCircle(Color(0xFFE2B450), r * 0.97f, c, style = Stroke(r * 0.03f))
        // Pocket i is centred on −90° + i·seg + wheelAngle, the angle the engine steers the ball to.
        rotate(engine.wheelAngle, c) {
            for (i in 0 until 37) {
                val n = Wheel.ORDER[i]
                // The arc starts half a pocket before the centre angle, e.g. pocket 0 covers
                // −94.86° to −85.14°, and lies within a square of radius 0.86r.
                drawArc(numberColor(n), -90f + i * seg - seg / 2f, seg, true,
                    Offset(c.x - r * 0.86f, c.y - r * 0.86f), Size(r * 1.72f, r * 1.72f))
                // Each label is laid out upright above the centre at 0.84r, then rotated by i·seg
                // onto pocket i's centre.
                rotate(i * seg, c) {
                    // Font size scales with r, so the labels keep their proportion at any canvas
                    // size.
                    val t = measurer.measure("$n", TextStyle(Color.White, fontSize = (r * 0.085f).toSp(), fontWeight = FontWeight.Bold))
                    drawText(t, topLeft = Offset(c.x - t.size.width / 2f, c.y - r * 0.84f))
                }
            }
            // The hub is drawn after the pockets and covers them out to 0.55r, leaving only a ring
            // of pockets visible.
            drawCircle(Color(0xFF1A2834), r * 0.55f, c)
            drawCircle(Color(0xFFE2B450), r * 0.55f, c, style = Stroke(r * 0.03f))
        }
        if (engine.ballVisible) {
            // ballRadius 1 runs on the rim track, 0 rests in the pocket ring.
            val a = Math.toRadians((-90f + engine.wheelAngle + engine.ballRel).toDouble())
            // The distance grows linearly from 0.68r at ballRadius 0 to 0.92r at 1, e.g. 0.5 gives
            // 0.80r.
            val d = r * (0.68f + 0.24f * engine.ballRadius)
            drawCircle(Color.White, r * 0.04f, Offset(c.x + cos(a).toFloat() * d, c.y + sin(a).toFloat() * d))
        }
    }
}

@Composable
private fun Board(engine: RouletteEngine) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The width is split into 14 grid units, while rows keep a fixed 34 dp, so the board is
        // 170 dp tall.
        val unitW = maxWidth / 14
        val unitH = 34.dp
        Box(Modifier.size(maxWidth, unitH * 5)) {
            for (cell in CELLS) {
                // A spot with no entry in bets draws no chip.
                val stake = engine.bets[cell.spot]
                // Padding before clip leaves a 1 dp gap between neighbouring cells. Diamond cells
                // show no text, so their label becomes the contentDescription. Taps are ignored
                // during a spin.
                Box(
                    Modifier.offset(unitW * cell.x, unitH * cell.y).size(unitW * cell.w, unitH * cell.h).padding(1.dp)
                        .clip(RoundedCornerShape(4.dp)).background(cell.bg)
                        .then(if (cell.diamond != null) Modifier.semantics { contentDescription = cell.label } else Modifier)
                        .clickable(enabled = !engine.spinning) { engine.placeChip(cell.spot) },
                    contentAlignment = Alignment.Center,
                ) {
                    if (cell.diamond != null) {
                        Canvas(Modifier.size(16.dp, 22.dp)) {
                            // Joins the four edge midpoints (top, right, bottom, left) into a
                            // diamond that fills the 16 × 22 dp canvas.
                            val p = Path().apply {
                                moveTo(size.width / 2f, 0f); lineTo(size.width, size.height / 2f)
                                lineTo(size.width / 2f, size.height); lineTo(0f, size.height / 2f); close()
                            }
                            drawPath(p, cell.diamond)
                            drawPath(p, Color.White.copy(alpha = 0.7f), style = Stroke(1.dp.toPx()))
                        }
                    } else {
                        Text(cell.label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    }
                    // The stake chip is drawn over the label or diamond of any spot that holds a
                    // bet.
                    if (stake != null) {
                        Box(
                            Modifier.size(20.dp).clip(CircleShape).background(CasinoColors.gold)
                                .border(1.5.dp, Color.White.copy(alpha = 0.8f), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) { Text(Money.compact(stake), color = Color(0xFF3A1A00), fontSize = 8.sp, fontWeight = FontWeight.Black, maxLines = 1) }
                    }
                }
            }
        }
    }
}

@Composable
private fun RouletteControls(engine: RouletteEngine) {
    // idle gates the chip choice and every bet edit; the spin button uses engine.canSpin instead.
    val idle = !engine.spinning
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
            .background(CasinoColors.panel).padding(horizontal = 14.dp, vertical = 14.dp),
    ) {
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            // The chip equal to engine.chip shows as selected.
            for (v in engine.chipValues) MiniButton(Money.compact(v), enabled = idle, selected = engine.chip == v) { engine.chip = v }
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Undo stays enabled with no bets, while Clear and 2× need at least one.
            MiniButton("Razveljavi", enabled = idle) { engine.undo() }
            Spacer(Modifier.width(4.dp))
            MiniButton("Počisti", enabled = idle && engine.bets.isNotEmpty()) { engine.clear() }
            Spacer(Modifier.width(4.dp))
            MiniButton("2×", enabled = idle && engine.bets.isNotEmpty()) { engine.doubleBets() }
            Spacer(Modifier.weight(1f))
            Text("Stava ${Money.format(engine.totalBet)}", color = CasinoColors.textDim, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        // Only the label follows spinning; whether a tap is accepted is up to canSpin.
        CasinoButton(if (engine.spinning) "Vrtenje…" else "Zavrti", { engine.spin() }, Modifier.fillMaxWidth(), enabled = engine.canSpin)
    }
}
