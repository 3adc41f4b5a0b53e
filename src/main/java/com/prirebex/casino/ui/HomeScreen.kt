/*
 * Builds the lobby: a top bar, a VIP progress card, five animated game cards and a block of
 * statistics read from CasinoState. The screen keeps no game state of its own. It navigates only
 * by passing a Screen value to onOpen, and it remembers only animation and interaction objects.
 * Each GameCard slides and fades in after a delay set by its index, so the cards appear top to
 * bottom. The artwork composables each run their own infinite transition and draw only from that
 * animated value, so they never read CasinoState.
 */
package com.prirebex.casino.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.games.blackjack.Card
import com.prirebex.casino.games.blackjack.CardFace
import com.prirebex.casino.games.blackjack.Suit
import com.prirebex.casino.games.plinko.plinkoBucketColor
import com.prirebex.casino.games.roulette.Wheel
import com.prirebex.casino.games.roulette.numberColor
import com.prirebex.casino.ui.components.CasinoTopBar
import com.prirebex.casino.ui.components.GlowProgressBar
import com.prirebex.casino.ui.components.RankBadge
import com.prirebex.casino.ui.components.StatTile
import com.prirebex.casino.ui.components.pressScale
import com.prirebex.casino.ui.theme.CasinoColors
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun HomeScreen(casino: CasinoState, onOpen: (Screen) -> Unit) {
    Column(Modifier.fillMaxSize()) {
        // The top bar's trailing action and the VIP card below both lead to Screen.VIP.
        CasinoTopBar(casino, null, null) { onOpen(Screen.VIP) }
        // verticalScroll comes before padding, so the horizontal padding belongs to the scrolling
        // content and the whole stack scrolls once the cards and stats grow taller than the
        // screen.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp)) {
            Spacer(Modifier.height(4.dp))
            VipCard(casino, onClick = { onOpen(Screen.VIP) })
            Spacer(Modifier.height(20.dp))
            SectionTitle("Igre")
            Spacer(Modifier.height(10.dp))
            // The first argument is the stagger index, and card n waits n × 70 ms before its
            // entrance animation. Plinko (0) starts at once and Sloti (4) starts 280 ms later.
            GameCard(0, "Plinko", "Do 1000× dobitka", listOf(Color(0xFFFF4F8B), Color(0xFF6A23B5)), { onOpen(Screen.PLINKO) }) {
                PlinkoArt()
            }
            Spacer(Modifier.height(12.dp))
            GameCard(1, "Blackjack", "Blackjack plača 3 : 2", listOf(Color(0xFF16A27F), Color(0xFF0A3B30)), { onOpen(Screen.BLACKJACK) }) {
                BlackjackArt()
            }
            Spacer(Modifier.height(12.dp))
            GameCard(2, "Ruleta", "Evropska · do 36×", listOf(Color(0xFFE5364C), Color(0xFF5E0C1B)), { onOpen(Screen.ROULETTE) }) {
                RouletteArt()
            }
            Spacer(Modifier.height(12.dp))
            GameCard(3, "Keno", "Izberi do 10 številk · do 1000×", listOf(Color(0xFF8E5BFF), Color(0xFF2B1468)), { onOpen(Screen.KENO) }) {
                KenoArt()
            }
            Spacer(Modifier.height(12.dp))
            GameCard(4, "Sloti", "3 valji · 5 linij", listOf(Color(0xFFFFB020), Color(0xFF8A2A0B)), { onOpen(Screen.SLOTS) }) {
                SlotsArt()
            }
            Spacer(Modifier.height(20.dp))
            SectionTitle("Statistika")
            Spacer(Modifier.height(10.dp))
            // Both tiles take weight 1f, so they split the row width equally after the 10 dp gap.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                StatTile("Skupni wager", Money.format(casino.totalWagered), Modifier.weight(1f))
                StatTile("Število stav", "${casino.betCount}", Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            // netProfit is read once so that the signed text and the accent colour below always
            // come from the same value.
            val net = casino.netProfit
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                StatTile("Povprečna stava", Money.format(casino.averageBet), Modifier.weight(1f))
                // The accent follows the sign of net: above zero it uses accent, below zero red,
                // and exactly zero the plain text colour.
                StatTile(
                    "Neto dobiček", Money.formatSigned(net), Modifier.weight(1f),
                    valueColor = when { net > 0 -> CasinoColors.accent; net < 0 -> CasinoColors.red; else -> CasinoColors.text }
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "Igra je samo za zabavo – brez pravega denarja. Ko izgubiš vse, začneš znova z 10.000, wager in rank pa se ponastavita.",
                color = CasinoColors.muted, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 4.dp)
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(text, color = CasinoColors.text, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold,
        modifier = Modifier.padding(start = 2.dp))
}

/** Formats a fraction as a percentage with a decimal comma, e.g. 0,47 %. */
fun percent(p: Float): String = "%.2f %%".format(Locale.GERMANY, (p * 100f))

@Composable
fun VipCard(casino: CasinoState, onClick: () -> Unit) {
    val rank = casino.rank
    val next = casino.nextRank
    // The tint comes from the rank being worked toward. It falls back to the current rank's glow
    // when there is no next rank, and to accent when neither rank exists.
    val glow = (next?.tier ?: rank?.tier)?.glow ?: CasinoColors.accent
    val shape = RoundedCornerShape(18.dp)
    // One remembered source feeds both pressScale and clickable, so the shrink effect reacts to
    // the same touch that fires onClick and survives recomposition.
    val source = remember { MutableInteractionSource() }
    // clip comes before background, border and clickable, so all three, including the ripple, stay
    // inside the 18 dp corners. padding is last, so taps on the padding also count.
    Column(
        Modifier.fillMaxWidth()
            .pressScale(source, 0.98f)
            .clip(shape)
            .background(Brush.linearGradient(listOf(CasinoColors.panel2, CasinoColors.panel)))
            .border(1.dp, (rank?.tier?.glow ?: CasinoColors.line).copy(alpha = 0.4f), shape)
            .clickable(interactionSource = source, indication = LocalIndication.current, onClick = onClick)
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RankBadge(rank = rank, size = 58.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("Tvoj VIP napredek", color = CasinoColors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Text(rank?.name ?: "Brez ranka", color = rank?.tier?.light ?: CasinoColors.text,
                    fontSize = 21.sp, fontWeight = FontWeight.Black)
            }
            // percent multiplies by 100 and formats with Locale.GERMANY, so a rankProgress of
            // 0.4712f shows as "47,12 %".
            Text(percent(casino.rankProgress), color = CasinoColors.text, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
        Spacer(Modifier.height(14.dp))
        // The same rankProgress value drives both the bar and the percentage text, so the two
        // always agree.
        GlowProgressBar(progress = casino.rankProgress, color = glow, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Wager ${Money.formatWhole(casino.totalWagered)}", color = CasinoColors.textDim, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            // With no next rank, the right side shows a gold message in place of the next rank's
            // name, threshold and small badge.
            if (next != null) {
                Text("${next.name} pri ${Money.formatWhole(next.threshold)}", color = CasinoColors.textDim, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.width(6.dp))
                RankBadge(rank = next, size = 20.dp, glow = false)
            } else {
                Text("Najvišji rank dosežen!", color = CasinoColors.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun GameCard(
    index: Int,
    title: String,
    subtitle: String,
    colors: List<Color>,
    onClick: () -> Unit,
    art: @Composable () -> Unit
) {
    // The Animatable starts at 0 and is remembered. LaunchedEffect keyed on Unit does not restart
    // on recomposition, so the entrance plays once each time the card enters composition.
    val appear = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // The delay grows with the index, so index 3 waits 210 ms and then animates to 1 over 450
        // ms.
        delay(index * 70L)
        appear.animateTo(1f, tween(450, easing = FastOutSlowInEasing))
    }
    val shape = RoundedCornerShape(20.dp)
    val source = remember { MutableInteractionSource() }
    // translationY is (1 − appear) × 40 dp and alpha equals appear. At 0 the card sits 40 dp low
    // and is invisible, at 0.5 it is 20 dp low and half transparent. The gradient runs to a fixed
    // point in pixels, not one relative to the card size.
    Box(
        Modifier.fillMaxWidth().height(124.dp)
            .graphicsLayer { translationY = (1f - appear.value) * 40.dp.toPx(); alpha = appear.value }
            .pressScale(source, 0.97f)
            .clip(shape)
            .background(Brush.linearGradient(colors, Offset.Zero, Offset(1200f, 400f)))
            .clickable(interactionSource = source, indication = LocalIndication.current, onClick = onClick)
    ) {
        // The art sits in a full-height box 170 dp wide at the right edge. The text column is
        // declared after it, so it draws on top wherever the two overlap.
        Box(Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(170.dp), contentAlignment = Alignment.Center) {
            art()
        }
        Column(Modifier.align(Alignment.CenterStart).padding(start = 18.dp)) {
            Text(title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
            Text(subtitle, color = Color.White.copy(alpha = 0.78f), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(10.dp))
            Box(
                Modifier.clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.18f))
                    .padding(horizontal = 14.dp, vertical = 5.dp)
            ) { Text("Igraj  ›", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold) }
        }
    }
}

/* -------- Abstract game artwork -------- */

@Composable
private fun PlinkoArt() {
    // The canvas is split into ninths. A peg triangle of six rows sits above seven buckets, and
    // one ball steps down through it on a fixed route each 1600 ms cycle.
    val t = rememberInfiniteTransition(label = "plinkoArt")
    val fall by t.animateFloat(0f, 1f, infiniteRepeatable(tween(1600, easing = LinearEasing)), label = "fall")
    Canvas(Modifier.size(150.dp, 110.dp)) {
        val rows = 6
        val sx = size.width / 9f
        val sy = size.height / 9f
        val top = sy * 1.4f
        repeat(rows) { r ->
            val cols = r + 2
            // The range 0..cols is inclusive, so row r holds r + 3 pegs. Each is offset from the
            // centre by (i − cols/2) × sx, so row 0 gets pegs at −1, 0 and +1 sx.
            for (i in 0..cols) {
                val x = size.width / 2f + (i - cols / 2f) * sx
                drawCircle(Color.White.copy(alpha = 0.85f), sx * 0.09f, Offset(x, top + r * sy))
            }
        }
        // There are rows + 1 = 7 buckets, centred at −3 … +3 sx and placed just below the last peg
        // row.
        for (b in 0..rows) {
            val x = size.width / 2f + (b - rows / 2f) * sx
            drawRoundRect(
                color = plinkoBucketColor(b, rows),
                topLeft = Offset(x - sx * 0.42f, top + rows * sy + sy * 0.2f),
                size = Size(sx * 0.84f, sy * 0.9f),
                cornerRadius = CornerRadius(3f)
            )
        }
        // falling ball
        val path = intArrayOf(0, 1, 1, 2, 3, 3, 4)
        // p spans the six rows, and the whole part k picks the current row.
        val p = fall * rows
        // The clamp keeps k + 1 within path's seven entries. Without it, fall = 1 would give k = 6
        // and read path[7]. With it, k = 5 and f = 1, which ends at path[6].
        val k = p.toInt().coerceAtMost(rows - 1)
        val f = p - k
        // path[k] counts positions from the left of row k, and subtracting k/2 centres them. For
        // example, k = 2 with path[2] = 1 gives 0, the middle, and k = 6 with path[6] = 4 gives +1
        // sx.
        val xA = (path[k] - k / 2f) * sx
        val xB = (path[k + 1] - (k + 1) / 2f) * sx
        val y = top - sy * 0.45f + (k + f * f) * sy   // quadratic ease within each row
        // The ball moves sideways in a straight line between the two route points, while its
        // vertical position uses f².
        val cx = size.width / 2f + xA + (xB - xA) * f
        drawCircle(CasinoColors.pink.copy(alpha = 0.4f), sx * 0.45f, Offset(cx, y))
        drawCircle(Color(0xFFFFC2D8), sx * 0.24f, Offset(cx, y))
    }
}

@Composable
private fun BlackjackArt() {
    val t = rememberInfiniteTransition(label = "bjArt")
    // sway goes from −1 to 1 and back, taking 2200 ms each way.
    val sway by t.animateFloat(-1f, 1f, infiniteRepeatable(tween(2200, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "sway")
    Box(Modifier.size(150.dp, 110.dp), contentAlignment = Alignment.Center) {
        // The two cards overlap at −22 and +20 dp. They rotate around −14° and +10° by ±2°, in
        // opposite directions as sway changes.
        Box(Modifier.offset((-22).dp, 4.dp).size(58.dp, 81.dp).graphicsLayer { rotationZ = -14f + sway * 2f }) {
            CardFace(Card(-1, 1, Suit.SPADES), cardW = 58.dp)
        }
        Box(Modifier.offset(20.dp, 0.dp).size(58.dp, 81.dp).graphicsLayer { rotationZ = 10f - sway * 2f }) {
            CardFace(Card(-2, 13, Suit.HEARTS), cardW = 58.dp)
        }
    }
}

@Composable
private fun KenoArt() {
    val t = rememberInfiniteTransition(label = "kenoArt")
    // tick covers 0 to 12 in 3600 ms, so one whole step passes every 300 ms.
    val tick by t.animateFloat(0f, 12f, infiniteRepeatable(tween(3600, easing = LinearEasing)), label = "tick")
    val hits = setOf(2, 6, 9, 13)
    val order = listOf(6, 0, 13, 4, 9, 11, 2, 15)
    // One more entry of order is revealed each 300 ms until all eight show at 2.4 s. The full
    // board then holds for the last 1.2 s before the cycle restarts empty.
    val drawnCount = minOf(tick.toInt(), order.size)
    val drawn = order.take(drawnCount).toSet()
    Canvas(Modifier.size(120.dp, 100.dp)) {
        val cols = 4; val rows = 4
        val gap = size.width * 0.05f
        // Three gaps of 5 % of the width leave four equal cells. Rows use only 0.6 of a gap, and
        // offY centres the block vertically.
        val cell = (size.width - (cols - 1) * gap) / cols
        val offY = (size.height - rows * cell - (rows - 1) * gap * 0.6f) / 2f
        for (i in 0 until cols * rows) {
            // Cell i goes to column i % 4 and row i / 4, so cell 13 lands in column 1, row 3.
            val cx = (i % cols) * (cell + gap)
            val cy = offY + (i / cols) * (cell + gap * 0.6f)
            // The branches are checked in order, so a drawn hit gets its own colour ahead of the
            // plain hit and miss colours. At tick 3.5, cells 6 and 13 are drawn hits and cell 0 is
            // a drawn miss.
            val c = when {
                i in drawn && i in hits -> Color(0xFF5CFFB4)
                i in hits -> Color(0xFFB07BFF)
                i in drawn -> Color(0xFF3A1820)
                else -> Color.White.copy(alpha = 0.16f)
            }
            drawRoundRect(c, Offset(cx, cy), Size(cell, cell * 0.8f), CornerRadius(cell * 0.18f))
        }
    }
}

@Composable
private fun SlotsArt() {
    val t = rememberInfiniteTransition(label = "slotsArt")
    val roll by t.animateFloat(0f, 1f, infiniteRepeatable(tween(2400, easing = LinearEasing)), label = "roll")
    val symbols = listOf("🍒", "7️⃣", "💎", "🔔", "🍋")
    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
        for (r in 0 until 3) {
            // Each reel's index shifts by r × 1.7 and r so the reels differ. At roll 0.3, reel 1
            // gives ((1.5 + 1.7).toInt() + 1) % 5 = 4, which is the lemon.
            val idx = ((roll * 5 + r * 1.7f).toInt() + r) % symbols.size
            // For the last 40 % of each cycle (about 960 ms), all three reels show 7️⃣ no matter
            // what idx is.
            val sym = if (roll > 0.6f) "7️⃣" else symbols[idx]
            Box(
                Modifier.size(38.dp, 52.dp).clip(RoundedCornerShape(8.dp)).background(Color.White.copy(alpha = 0.92f)),
                contentAlignment = Alignment.Center
            ) { Text(sym, fontSize = 22.sp) }
        }
    }
}

@Composable
private fun RouletteArt() {
    val t = rememberInfiniteTransition(label = "wheelArt")
    // One full turn every 9 s at constant speed.
    val angle by t.animateFloat(0f, 360f, infiniteRepeatable(tween(9000, easing = LinearEasing)), label = "angle")
    Canvas(Modifier.size(108.dp)) {
        val r = size.minDimension / 2f
        val c = Offset(size.width / 2f, size.height / 2f)
        drawCircle(Color(0xFF2A0A12).copy(alpha = 0.6f), radius = r, center = c)
        drawCircle(Color(0xFFE2B450), radius = r * 0.97f, center = c, style = Stroke(width = r * 0.04f))
        // The wheel has 37 equal pockets of about 9.73° each. The loop reads Wheel.ORDER at
        // indices 0 to 36, so it needs at least that many entries.
        val seg = 360f / 37
        // The rotation applies only inside this block. The ball is drawn after it at a fixed spot,
        // so the wheel spins under a still ball about 0.65 r from the centre, which is within the
        // pocket ring.
        withTransform({ rotate(angle, c) }) {
            for (i in 0 until 37) {
                // Each wedge is centred on −90° + i × seg, so ORDER[0] starts at the top. The
                // wedges reach 0.86 r, inside the gold rim at 0.97 r.
                drawArc(
                    color = numberColor(Wheel.ORDER[i]),
                    startAngle = -90f + i * seg - seg / 2f,
                    sweepAngle = seg,
                    useCenter = true,
                    topLeft = Offset(c.x - r * 0.86f, c.y - r * 0.86f),
                    size = Size(r * 1.72f, r * 1.72f)
                )
            }
            // The hub disc covers the inner half of the wedges, leaving the pockets as a ring
            // between 0.5 r and 0.86 r.
            drawCircle(Color(0xFF1A2834), r * 0.5f, c)
            drawCircle(Color(0xFFE2B450), r * 0.5f, c, style = Stroke(width = r * 0.03f))
            // four spokes
            for (i in 0 until 4) {
                val spokeA = 90f * i
                // This nested transform builds on the wheel's rotation, so the four spokes, 90°
                // apart and 0.38 r long, turn together with the pockets.
                withTransform({ rotate(spokeA, c) }) {
                    drawLine(Color(0xFFE2B450), c, Offset(c.x, c.y - r * 0.38f), strokeWidth = r * 0.06f)
                }
            }
        }
        // ball
        drawCircle(Color.White, r * 0.06f, Offset(c.x + r * 0.2f, c.y - r * 0.62f))
    }
}
