/*
 * Draws two full-screen overlays over the game: a rank-up celebration with spinning rays, a
 * popping badge and falling confetti, and a bankruptcy panel that shakes and offers a restart.
 * Both read and write a shared CasinoState. The rank-up overlay shows while casino.rankUp is
 * non-null and clears that field itself, either on a tap or after four seconds. The bankruptcy
 * overlay follows casino.bankrupt and leaves only through casino.restart(). Confetti and Rays are
 * private helpers driven by the frame clock and an infinite transition, and both draw on a Canvas.
 */
package com.prirebex.casino.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.core.Rank
import com.prirebex.casino.ui.components.CasinoButton
import com.prirebex.casino.ui.components.RankBadge
import com.prirebex.casino.ui.components.StatTile
import com.prirebex.casino.ui.theme.CasinoColors

import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay

// ─────────────────────────────────────────────────────────────
//  OVERLAYS
//  Svečani prikaz RANK-UP (žarki + značka + konfeti) in ekran
//  BANKROT. Oba sta celoekranska.
// ─────────────────────────────────────────────────────────────

@Composable
fun RankUpOverlay(casino: CasinoState) {
    val rank = casino.rankUp
    // Shrani zadnji rank, da med exit animacijo (casino.rankUp == null)
    // še vedno rišemo pravi neon/ime, ne pogasnega fallbacka.
    val kept = remember { arrayOfNulls<Rank>(1) }
    // A plain array rather than snapshot state, so writing here during composition never triggers
    // another recomposition; it only keeps the last non-null rank for the fade-out.
    if (rank != null) kept[0] = rank

    AnimatedVisibility(
        visible = rank != null,
        enter = fadeIn(tween(250)),
        exit = fadeOut(tween(350)),
    ) {
        // Returns only if no rank was ever shown, since visibility otherwise needs a non-null
        // rankUp.
        val r = kept[0] ?: return@AnimatedVisibility
        // Keyed on r, so a new rank restarts the four-second timer. The equality check leaves a
        // newer rank alone if one replaced r while this one was waiting.
        LaunchedEffect(r) {
            delay(4000)
            if (casino.rankUp == r) casino.rankUp = null
        }
        val tint = r.tier.glow
        val dismissSource = remember { MutableInteractionSource() }
        // The click has no indication, so a tap anywhere on the dimmed layer just clears rankUp.
        // AnimatedVisibility then fades everything out using the kept rank.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.74f))
                // Tap kamorkoli zapre overlay.
                .clickable(
                    interactionSource = dismissSource,
                    indication = null,
                    onClick = { casino.rankUp = null },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Drawn first, so the confetti sits behind the badge and text in the Box.
            Confetti(rank = r)

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // Pop animacija značke od 0→1 (ob vsakem novem ranku)
                val pop = remember(r) { Animatable(0f) }
                // Runs once per rank, growing the badge from nothing to full size in 560 ms.
                LaunchedEffect(r) {
                    pop.animateTo(1f, tween(560, easing = FastOutSlowInEasing))
                }

                Box(modifier = Modifier.size(240.dp), contentAlignment = Alignment.Center) {
                    Rays(color = tint, modifier = Modifier.size(240.dp))
                    RankBadge(
                        rank = r, size = 136.dp,
                        modifier = Modifier.graphicsLayer {
                            scaleX = pop.value; scaleY = pop.value
                            // Rotation falls as the pop grows: at pop 0 the badge is turned -120°,
                            // at 0.5 it is at -60°, and at 1 it is upright.
                            rotationZ = (1f - pop.value) * -120f
                        },
                    )
                }

                Text("NOV RANK!", color = CasinoColors.accent, fontSize = 15.sp,
                    fontWeight = FontWeight.Black, letterSpacing = 5.sp)
                Spacer(Modifier.height(4.dp))
                Text(r.name, color = r.tier.light, fontSize = 36.sp, fontWeight = FontWeight.Black)
                Text("Wager ${Money.formatWhole(r.threshold)}+", color = CasinoColors.textDim, fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold)

                Spacer(Modifier.height(26.dp))
                Text("Tapni za nadaljevanje", color = CasinoColors.muted, fontSize = 12.sp)
            }
        }
    }
}

/** Rotirajoči svetlobni žarki za ceremonijo novega ranga */
@Composable
private fun Rays(color: Color, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "rays")
    // Goes linearly from 0 to 360 every 9 s, so the rays turn at a steady 40° per second.
    val spin by transition.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(9000, easing = LinearEasing)),
        label = "spin",
    )
    Canvas(modifier) {
        val c = center
        val r = size.minDimension / 2f
        // Soft glow disc reaching 70% of the radius and fading to transparent at its edge.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(color.copy(alpha = 0.45f), Color.Transparent),
                center = c, radius = r * 0.7f,
            ),
            radius = r * 0.7f, center = c,
        )
        rotate(spin, pivot = c) {
            val rays = 14
            for (i in 0 until rays) {
                // Each wedge is offset by 360/14 ≈ 25.7° from the previous one, so the 14 wedges
                // spread evenly around the circle.
                rotate(360f / rays * i, pivot = c) {
                    // A thin triangle with its point at the centre and a base at the top edge that
                    // is 0.16·r wide. The shared radial gradient makes it fade out toward the tip.
                    val path = Path().apply {
                        moveTo(c.x, c.y)
                        lineTo(c.x - r * 0.08f, c.y - r)
                        lineTo(c.x + r * 0.08f, c.y - r)
                        close()
                    }
                    drawPath(
                        path,
                        brush = Brush.radialGradient(
                            colors = listOf(color.copy(alpha = 0.5f), Color.Transparent),
                            center = c, radius = r,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * x and sway are fractions of the canvas width. delay is in seconds (0–0.8), speed in canvas
 * heights per second (0.28–0.68), size in dp (6–13) and spin in degrees per second (-360 to 360).
 */
private class Particle(
    val x: Float, val delay: Float, val speed: Float, val size: Float,
    val color: Color, val spin: Float, val sway: Float,
)

/** Svečano deževje serpentin/konfeta */
@Composable
private fun Confetti(rank: Rank) {
    /**
     * Mixes the rank's tier colours with fixed accent colours. Only the palette in use when the
     * particles are first built for a rank is sampled.
     */
    val palette = listOf(rank.tier.glow, rank.tier.light, CasinoColors.accent, CasinoColors.gold, CasinoColors.pink, CasinoColors.blue)
    /**
     * Eighty particles are randomised once per rank and stay fixed across recompositions.
     */
    val particles = remember(rank) {
        List(80) {
            Particle(
                x = Random.nextFloat(),
                delay = Random.nextFloat() * 0.8f,
                speed = 0.28f + Random.nextFloat() * 0.4f,
                size = 6f + Random.nextFloat() * 7f,
                color = palette.random(),
                spin = (Random.nextFloat() * 720f - 360f),
                sway = Random.nextFloat() * 0.05f,
            )
        }
    }
    /**
     * Elapsed seconds since the effect started. It resets to 0 when the rank changes, because it
     * is remembered with rank as its key.
     */
    var time by remember(rank) { mutableFloatStateOf(0f) }
    LaunchedEffect(rank) {
        val start = withFrameNanos { it }
        // Updates time on every frame until six seconds have passed. After that the loop ends and
        // the canvas keeps showing the last frame's positions.
        while (time < 6f) {
            withFrameNanos { t -> time = (t - start) / 1_000_000_000f }
        }
    }
    Canvas(Modifier.fillMaxSize()) {
        particles.forEach { p ->
            val tt = time - p.delay
            // Particles whose delay has not elapsed yet are not drawn.
            if (tt < 0f) return@forEach
            // Each particle starts 30 px above the top and falls at speed·height per second. For
            // example, with speed 0.5, a height of 2000 px and tt = 1, y = -30 + 1000 = 970 px.
            val y = -30f + tt * p.speed * size.height
            // Particles more than 30 px below the bottom are skipped.
            if (y > size.height + 30f) return@forEach
            // Horizontal drift follows a sine of time, with an amplitude of at most 5% of the
            // width. The p.x term gives each particle its own phase.
            val x = p.x * size.width + sin(tt * 5f + p.x * 12f) * p.sway * size.width
            val s = p.size.dp.toPx()
            rotate(tt * p.spin, pivot = Offset(x, y)) {
                // A strip s wide and s/2 tall, centred on (x, y), so the rotation turns it about
                // its own middle.
                drawRect(p.color, topLeft = Offset(x - s / 2f, y - s / 4f), size = Size(s, s * 0.5f))
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────
//  BANKRUPT OVERLAY (zlom + ponovni začetek)
// ─────────────────────────────────────────────────────────────
@Composable
fun BankruptOverlay(casino: CasinoState) {
    AnimatedVisibility(
        visible = casino.bankrupt,
        enter = fadeIn(tween(450)),
        exit = fadeOut(tween(300)),
    ) {
        // The click handler does nothing, but it still consumes taps so they cannot reach the
        // table below. The only way out is the restart button.
        val blackSuppress = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.85f))
                // Gol clickable, da dotik ne potuje skozi mutno plast na
                // igralno mizo pod overlayem.
                .clickable(
                    interactionSource = blackSuppress,
                    indication = null,
                    onClick = {},
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Pojav plošče + tresenje
            val shake = remember { Animatable(0f) }
            val appear = remember { Animatable(0.5f) }
            // Runs each time the overlay content enters composition: 300 ms of scaling up, then
            // six ±1 swings of 60 ms each, then 60 ms back to rest. That is 1080 ms in total.
            LaunchedEffect(Unit) {
                appear.animateTo(1f, tween(300, easing = FastOutSlowInEasing))
                repeat(6) {
                    shake.animateTo(1f, tween(60))
                    shake.animateTo(-1f, tween(60))
                }
                shake.animateTo(0f, tween(60))
            }

            Column(
                modifier = Modifier
                    .padding(22.dp)
                    .graphicsLayer {
                        scaleX = appear.value; scaleY = appear.value
                        translationX = shake.value * 8.dp.toPx()
                    }
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(CasinoColors.panel)
                    .border(1.dp, CasinoColors.red.copy(alpha = 0.5f), RoundedCornerShape(24.dp))
                    .padding(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                BrokenCoin(Modifier.size(84.dp))
                Spacer(Modifier.height(10.dp))
                Text("BANKROT", color = CasinoColors.red, fontSize = 32.sp,
                    fontWeight = FontWeight.Black, letterSpacing = 4.sp)
                Spacer(Modifier.height(6.dp))
                Text("Izgubil si vsa sredstva.", color = CasinoColors.text, fontSize = 16.sp,
                    fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text("Wager in rank se ponastavita na 0.\nZačneš znova z 10.000.", color = CasinoColors.textDim,
                    fontSize = 13.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Shows the values from before the reset, which restart() later clears.
                    StatTile("Izgubljen wager", Money.formatWhole(casino.totalWagered), Modifier.weight(1f))
                    // Falls back to a dash and the default text colour when no rank was reached.
                    StatTile("Izgubljen rank", casino.rank?.name ?: "–", Modifier.weight(1f),
                        casino.rank?.tier?.light ?: CasinoColors.text)
                }
                Spacer(Modifier.height(18.dp))
                // The only exit. The overlay fades out once restart() makes casino.bankrupt false.
                CasinoButton("Začni znova z 10.000", { casino.restart() }, Modifier.fillMaxWidth())
            }
        }
    }
}

/** Počen kovanec (zlom) */
@Composable
private fun BrokenCoin(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val c = center
        val r = size.minDimension / 2f
        // Faint red halo across the full radius, behind the coin.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(CasinoColors.red.copy(alpha = 0.35f), Color.Transparent),
                center = c, radius = r,
            ),
            radius = r, center = c,
        )
        // The coin takes 72% of the radius, leaving a margin for the halo to show around it.
        val cr = r * 0.72f
        drawCircle(
            brush = Brush.linearGradient(
                listOf(Color(0xFFB8B0A0), Color(0xFF6E665A)),
                start = Offset(c.x - cr, c.y - cr),
                end = Offset(c.x + cr, c.y + cr),
            ),
            radius = cr, center = c,
        )
        // Inner rim ring at 70% of the coin radius.
        drawCircle(Color(0xFF4E473D), radius = 0.7f * cr, center = c, style = Stroke(cr * 0.1f))
        // razpoka
        val crack = Path().apply {
            // The crack runs from just above the coin's top (1.02·cr) to just below its bottom,
            // zigzagging around the vertical centre line.
            moveTo(c.x - cr * 0.1f, c.y - cr * 1.02f)
            lineTo(c.x + 0.12f * cr, c.y - 0.45f * cr)
            lineTo(c.x - 0.14f * cr, c.y - 0.05f * cr)
            lineTo(c.x + cr * 0.16f, c.y + 0.42f * cr)
            lineTo(c.x - 0.02f * cr, c.y + 1.02f * cr)
        }
        // Stroked in the panel colour, so the crack reads as a gap showing the panel behind the
        // coin.
        drawPath(
            crack,
            color = CasinoColors.panel,
            style = Stroke(cr * 0.16f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}
