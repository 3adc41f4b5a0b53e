/*
 * Shared Compose building blocks for the game screens: buttons, a numeric bet field, a segmented
 * picker, a top bar, tiles and a progress bar, plus coin and gem icons drawn on a canvas. Press
 * feedback lives in pressScale, which reads the pressed state of the same MutableInteractionSource
 * that each clickable gets, so the scale and the ripple react to one gesture. Amounts move as Long
 * cents: animatedCents eases the shown value toward a new target, and BalancePill adds a colour
 * flash on top of it. BetAmountField turns text into cents through Money and back again for its
 * quick-set buttons, and CasinoTopBar reads balance and rank from CasinoState.
 */
package com.prirebex.casino.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.LocalIndication
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.ui.theme.CasinoColors

import kotlin.math.roundToLong

// ── Pritisk: rahlo pomanjšanje ob pritisku, vzmetno nazaj ob spustu ──
@Composable
fun Modifier.pressScale(source: InteractionSource, pressedScale: Float = 0.95f): Modifier {
    // collectIsPressedAsState only sees presses if this same source is also passed to the
    // clickable; with a separate source the scale would never change.
    val pressed by source.collectIsPressedAsState()
    // A damping ratio of 0.45 lets the release overshoot a little past 1 before it settles, which
    // gives the bounce; stiffness 700 keeps it short.
    val s by
        animateFloatAsState(
            targetValue = if (pressed) pressedScale else 1f,
            animationSpec = spring(dampingRatio = 0.45f, stiffness = 700f),
            label = "press",
        )
    // graphicsLayer scales only at draw time, around the default centre pivot, so layout size and
    // neighbouring elements are unaffected.
    return this.graphicsLayer { scaleX = s; scaleY = s }
}

// ── Primarni gumb z navpičnim gradientom in senco v barvi gumba ──
@Composable
fun CasinoButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = CasinoColors.accent,
    contentColor: Color = CasinoColors.onAccent,
    subText: String? = null,
    height: Dp = 52.dp,
    fontSize: TextUnit = 16.sp,
) {
    // Remembered so that one source survives recomposition and is shared by pressScale and
    // clickable.
    val source = remember { MutableInteractionSource() }
    // Zgladi prehod med stanji gumba, da disable/enable ne preskoči
    val bgCol by animateColorAsState(targetValue = if (enabled) color else CasinoColors.panel3, label = "btnBg")
    // When disabled, the button fades to panel3 with muted text instead of switching at once.
    val txtCol by animateColorAsState(targetValue = if (enabled) contentColor else CasinoColors.muted, label = "btnFg")
    val shape = RoundedCornerShape(12.dp)
    // Order matters here. pressScale comes before shadow, so the shadow shrinks with the button.
    // shadow comes before clip, so the shadow is not cut off. clickable comes last, so its ripple
    // stays inside the rounded shape. The gradient runs from bgCol lightened 14% toward white at
    // the top to plain bgCol at the bottom, so it follows the animated colour.
    Box(
        modifier =
            modifier
                .height(height)
                .pressScale(source)
                .shadow(
                    elevation = if (enabled) 10.dp else 0.dp,
                    shape = shape,
                    ambientColor = color,
                    spotColor = color,
                )
                .clip(shape)
                .background(Brush.verticalGradient(listOf(lerp(bgCol, Color.White, 0.14f), bgCol)))
                .clickable(interactionSource = source, indication = LocalIndication.current, enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = text,
                color = txtCol,
                fontSize = fontSize,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 0.3.sp,
                maxLines = 1,
            )
            // The optional second line sits under the label in the same text colour at 75% alpha.
            if (subText != null) {
                Text(subText, color = txtCol.copy(alpha = 0.75f), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

// ── Mini gumb — za hitre nastavitve (½, 2×, Max) ──
@Composable
fun MiniButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    val source = remember { MutableInteractionSource() }
    // The 38dp minimum width keeps one-glyph labels such as ½ easy to tap; padding after clickable
    // lies inside the hit area.
    Box(
        modifier =
            modifier
                .height(34.dp)
                .widthIn(min = 38.dp)
                .pressScale(source, 0.88f)
                .clip(RoundedCornerShape(8.dp))
                .background(if (selected) CasinoColors.accent else CasinoColors.panel3)
                .clickable(interactionSource = source, indication = LocalIndication.current, enabled = enabled, onClick = onClick)
                .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = when {
                // Selected is checked before enabled, so a selected but disabled button still
                // shows onAccent on the accent fill.
                selected -> CasinoColors.onAccent
                enabled -> CasinoColors.text
                else -> CasinoColors.muted
            },
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// ── Zlati kovanec — drobna oznaka valute ob zneskih ──
@Composable
fun CoinIcon(size: Dp = 16.dp, modifier: Modifier = Modifier) {
    // r comes from minDimension, so a non-square modifier still gives a circle that fits the
    // shorter side.
    Canvas(modifier.size(size)) {
        val r = this.size.minDimension / 2f
        // The fill gradient runs diagonally from the top-left corner to the bottom-right corner.
        drawCircle(
            brush = Brush.linearGradient(listOf(Color(0xFFFFE58A), Color(0xFFE59A10)), start = Offset.Zero, end = Offset(this.size.width, this.size.height)),
            radius = r,
        )
        // The inner ring uses 68% of the radius, with a stroke 16% of the radius wide, so it
        // scales with size.
        drawCircle(color = Color(0xFFB06A06), radius = r * 0.68f, style = Stroke(width = r * 0.16f))
        // The highlight dot is centred at (0.68r, 0.68r), which is 0.32r up and left of the coin
        // centre at (r, r).
        drawCircle(color = Color.White.copy(alpha = 0.45f), radius = r * 0.22f, center = Offset(r * 0.68f, r * 0.68f))
    }
}

// ── Dragulj — logotip ──
// Obris dragulja, temnejša spodnja polovica, svetla zgornja ploskev in osrednji klin.
@Composable
fun GemLogo(size: Dp = 26.dp) {
    // Every point is a fraction of width or height, so the shape scales with size: the top edge is
    // at 18% of the height, the widest row at 40% and the tip at 92%.
    Canvas(Modifier.size(size)) {
        val w = this.size.width; val h = this.size.height
        val top = h * 0.18f
        val mid = h * 0.4f
        val outer = Path().apply {
            moveTo(w * 0.12f, mid)
            lineTo(w * 0.3f, top)
            lineTo(w * 0.7f, top)
            lineTo(w * 0.88f, mid)
            lineTo(w * 0.5f, h * 0.92f)
            close()
        }
        // Layers are painted back to front, and each later path paints over part of the outline.
        drawPath(outer, CasinoColors.accent)
        // This triangle shares the widest row and the tip with the outline, so the whole lower
        // half takes the darker tone.
        val lower = Path().apply {
            moveTo(0.12f * w, mid)
            lineTo(w * 0.88f, mid)
            lineTo(w * 0.5f, h * 0.92f)
            close()
        }
        drawPath(lower, CasinoColors.accentDark)
        // The top face is a trapezoid that runs from the top edge down to 42%–58% of the width at
        // the widest row.
        val table = Path().apply {
            moveTo(0.3f * w, top)
            lineTo(w * 0.42f, mid)
            lineTo(w * 0.58f, mid)
            lineTo(w * 0.7f, top)
            close()
        }
        drawPath(table, Color(0xFF8DFFC8))
        // The central wedge runs from that narrow segment down to the tip and is drawn last, over
        // the darker lower half.
        val center = Path().apply {
            moveTo(0.42f * w, mid)
            lineTo(w * 0.58f, mid)
            lineTo(w * 0.5f, h * 0.92f)
            close()
        }
        drawPath(center, Color(0xFF0A8F52))
    }
}

// ── Animiran znesek v centih: ob spremembi teče od trenutno prikazane vrednosti do nove ──
@Composable
fun animatedCents(target: Long, durationMs: Int = 550): Long {
    // from and to bound the current run, and p is the progress between them. Because both start at
    // target with p at 1, the first frame shows target with no animation.
    var from by remember { mutableLongStateOf(target) }
    var to by remember { mutableLongStateOf(target) }
    val p = remember { Animatable(1f) }
    // Keyed on target, so a new value cancels the running coroutine, which also stops animateTo,
    // and starts again with the new key.
    LaunchedEffect(target) {
        // Skips the run when target already equals the end of the current run, as on first
        // composition.
        if (target == to) return@LaunchedEffect
        // Captures the value shown at the moment of interruption, so the new run starts there
        // instead of jumping. Example: with from 1000, to 2000 and p 0.5 the value is 1500, so a
        // new target of 500 animates from 1500 to 500.
        val current = from + ((to - from).toDouble() * p.value).roundToLong()
        from = current
        to = target
        // Progress restarts at 0, so the interpolation begins exactly at current.
        p.snapTo(0f)
        p.animateTo(1f, tween(durationMs, easing = FastOutSlowInEasing))
    }
    // p.value is snapshot state, so this is recomputed every frame; rounding keeps whole cents.
    // Example: from 0, to 999, p 0.5 gives 499.5, which rounds to 500.
    return from + ((to - from).toDouble() * p.value).roundToLong()
}

// ── Prikaz stanja s kovancem; rob in znesek utripneta zeleno/rdeče ob dobitku/izgubi ──
@Composable
fun BalancePill(balance: Long, modifier: Modifier = Modifier) {
    val shown = animatedCents(balance)
    // last keeps the previous balance so the direction of a change can be judged apart from the
    // counting animation.
    var last by remember { mutableLongStateOf(balance) }
    var up by remember { mutableStateOf(true) }
    val flash = remember { Animatable(0f) }
    // On a change, up records the direction and the flash jumps to full strength, then fades over
    // 750ms. Equal values are skipped, so the first composition does not flash.
    LaunchedEffect(balance) { if (balance != last) { up = balance > last; last = balance; flash.snapTo(1f); flash.animateTo(0f, tween(750)) } }
    // Gain gives accent and loss gives red. up stays set after the flash ends, but at flash 0 the
    // lerps below return the plain colours.
    val stroke = if (up) CasinoColors.accent else CasinoColors.red
    // The border blends from the line colour toward stroke by flash, so at flash 1 it is fully
    // stroke.
    Row(
        modifier = modifier.clip(RoundedCornerShape(10.dp)).background(CasinoColors.bgDeep).border(1.dp, lerp(CasinoColors.line, stroke, flash.value), RoundedCornerShape(10.dp)).padding(horizontal = 11.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CoinIcon(16.dp)
        Spacer(Modifier.width(6.dp))
        // The text shows the animated amount and reaches only 85% of the stroke colour at peak
        // flash.
        Text(Money.format(shown), color = lerp(CasinoColors.text, stroke, flash.value * 0.85f), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
    }
}

// ── Polje zneska stave z mini gumbi ½ / 2× / Max ──
@Composable
fun BetAmountField(
    value: String,
    onValueChange: (String) -> Unit,
    balance: Long,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String = "Znesek stave",
) {
    // Empty or unparseable text counts as 0 cents; belowMin flags it only when the text is not
    // empty.
    val cents = Money.parse(value) ?: 0L
    val overBalance = cents > balance
    val belowMin = value.isNotEmpty() && cents < Money.MIN_BET
    // The balance check comes first, so with a balance of 50 an input of 0,80 (80 cents) shows the
    // funds message rather than the minimum one. With no error the neutral minimum hint stays in
    // place.
    val error =
        when {
            overBalance -> "Premalo sredstev"
            belowMin -> "Najmanj 1,00"
            else -> "Min 1,00"
        }
    val hasError = overBalance || belowMin
    // Used to close the keyboard on Done, and to clear focus before any quick-set button rewrites
    // the text.
    val focus = LocalFocusManager.current
    Column(modifier = modifier) {
        // Nalepka levo, sporočilo o veljavnosti desno
        Row(Modifier.fillMaxWidth().padding(start = 2.dp, end = 2.dp, bottom = 6.dp), verticalAlignment = Alignment.Top) {
            Text(label, color = CasinoColors.textDim, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            Text(error, color = if (hasError) CasinoColors.red else CasinoColors.muted, fontSize = 12.sp)
        }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(CasinoColors.bgDeep)
                    .border(1.dp, if (hasError) CasinoColors.red.copy(alpha = 0.6f) else CasinoColors.line, RoundedCornerShape(10.dp))
                    .padding(start = 12.dp, end = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CoinIcon(16.dp)
            Spacer(Modifier.width(8.dp))
            // The field keeps no text of its own. Each edit passes through Money.sanitizeInput to
            // the caller, and only the value fed back in appears on screen.
            BasicTextField(
                value = value,
                onValueChange = { onValueChange(Money.sanitizeInput(it)) },
                modifier = Modifier.weight(1f),
                enabled = enabled,
                textStyle = TextStyle(color = if (enabled) CasinoColors.text else CasinoColors.muted, fontSize = 16.sp, fontWeight = FontWeight.Bold),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { focus.clearFocus() }),
                singleLine = true,
                cursorBrush = SolidColor(CasinoColors.accent),
            )

            // Halving uses integer division and is then lifted to 100 cents. Example: 255 halves
            // to 127, while 150 halves to 75 and is raised to 100.
            MiniButton("½", enabled = enabled) { focus.clearFocus(); onValueChange(Money.toInput((cents / 2L).coerceAtLeast(Money.MIN_BET))) }
            Spacer(Modifier.width(4.dp))
            // Doubling is capped at balance and then raised to 100 cents. Example: 400 cents with
            // a balance of 700 gives 700.
            MiniButton("2×", enabled = enabled) { focus.clearFocus(); onValueChange(Money.toInput((2L * cents).coerceAtMost(balance).coerceAtLeast(Money.MIN_BET))) }
            Spacer(Modifier.width(4.dp))
            // Fills in the whole balance, again with 100 cents as the floor.
            MiniButton("Max", enabled = enabled) { focus.clearFocus(); onValueChange(Money.toInput(balance.coerceAtLeast(Money.MIN_BET))) }
        }
    }
}

// ── Segmentiran preklop z drsnim označevalcem izbire ──
@Composable
fun <T> Segmented(
    options: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 40.dp,
) {
    // BoxWithConstraints gives maxWidth inside the 3dp padding, and that width is split equally
    // among the options.
    BoxWithConstraints(
        modifier = modifier.height(height).clip(RoundedCornerShape(10.dp)).background(CasinoColors.bgDeep).padding(3.dp),
    ) {
        val segW = maxWidth / options.size
        // If selected is not among the options, indexOf returns -1, which is clamped to 0, so the
        // indicator rests on the first segment.
        val idx = options.indexOf(selected).coerceAtLeast(0)
        // Example: 300dp across 3 options gives 100dp segments, so picking the third springs the
        // indicator to an offset of 200dp.
        val x by
            animateDpAsState(
                targetValue = segW * idx,
                animationSpec = spring(dampingRatio = 0.72f, stiffness = 520f),
                label = "seg",
            )
        // Drawn before the Row, so it sits behind the labels; it has the same width as the equally
        // weighted cells, so the two line up.
        Box(
            modifier =
                Modifier
                    .offset(x = x)
                    .width(segW)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (enabled) CasinoColors.panel3 else CasinoColors.panel2),
        )
        Row(modifier = Modifier.fillMaxSize()) {
            options.forEach { opt ->
                val isSel = opt == selected
                // Equal weights match segW. Tapping the option that is already selected still
                // calls onSelect.
                Box(modifier = Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(8.dp)).clickable(enabled = enabled) { onSelect(opt) }, contentAlignment = Alignment.Center) {
                    Text(
                        label(opt),
                        color =
                            when {
                                // Disabled mutes every label, overriding selection.
                                !enabled -> CasinoColors.muted
                                isSel -> CasinoColors.text
                                else -> CasinoColors.textDim
                            },
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

// ── Zgornja vrstica: gumb nazaj z naslovom ali logotip, nato stanje in VIP značka ──
@Composable
fun CasinoTopBar(casino: CasinoState, title: String?, onBack: (() -> Unit)?, onOpenVip: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(60.dp).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A non-null onBack shows the back button and title; otherwise the logo and wordmark
        // appear. The weight(1f) element in either branch pushes the balance and badge to the end.
        if (onBack != null) {
            val backSrc = remember { MutableInteractionSource() }
            Box(
                modifier =
                    Modifier
                        .size(40.dp)
                        .pressScale(backSrc, 0.88f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(CasinoColors.panel)
                        .clickable(interactionSource = backSrc, indication = LocalIndication.current) { onBack() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazaj", tint = CasinoColors.text)
            }
            Spacer(Modifier.width(10.dp))
            // A null title shows empty text but keeps the weight, so the layout does not shift.
            Text(title ?: "", color = CasinoColors.text, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, modifier = Modifier.weight(1f))
        } else {
            GemLogo(26.dp)
            Spacer(Modifier.width(6.dp))
            Text("LUCKY", color = CasinoColors.text, fontSize = 18.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
            Text("VAULT", color = CasinoColors.accent, fontSize = 18.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
            Spacer(Modifier.weight(1f))
        }
        // Receives the raw balance; the counting and flashing happen inside BalancePill.
        BalancePill(casino.balance)
        Spacer(Modifier.width(8.dp))
        // With indication null, the press scale is the badge's only tap feedback.
        val rankSrc = remember { MutableInteractionSource() }
        RankBadge(
            casino.rank,
            size = 38.dp,
            modifier =
                Modifier
                    .pressScale(rankSrc, 0.85f)
                    .clickable(interactionSource = rankSrc, indication = null) { onOpenVip() },
        )
    }
}

// ── Majhna statistična ploščica (oznaka + vrednost) ──
@Composable
fun StatTile(label: String, value: String, modifier: Modifier = Modifier, valueColor: Color = CasinoColors.text) {
    // clip comes before background, so the fill takes the rounded shape; both texts are limited to
    // one line.
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(CasinoColors.panel).padding(horizontal = 12.dp, vertical = 10.dp)) {
        Text(label, color = CasinoColors.muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Spacer(Modifier.height(3.dp))
        Text(value, color = valueColor, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
    }
}

// ── Progresna vrstica z vodoravnim gradientom; napredek je omejen na 0..1 in animiran ──
@Composable
fun GlowProgressBar(progress: Float, color: Color, modifier: Modifier = Modifier, height: Dp = 10.dp) {
    // Progress is clamped before it animates, so 1.3 animates to a full bar and a negative value
    // to an empty one.
    val p by animateFloatAsState(targetValue = progress.coerceIn(0f, 1f), animationSpec = tween(900, easing = FastOutSlowInEasing), label = "bar")
    Box(modifier = modifier.height(height).clip(RoundedCornerShape(50)).background(CasinoColors.bgDeep), contentAlignment = Alignment.TopStart) {
        // The fill is left out at 0, and fillMaxWidth(p) sizes it as a fraction of the track; a
        // 50% corner radius gives both ends a pill shape.
        if (p > 0f) {
            Box(
                modifier =
                    Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(p)
                        .clip(RoundedCornerShape(50))
                        .background(Brush.horizontalGradient(listOf(color.copy(alpha = 0.75f), color))),
            )
        }
    }
}
