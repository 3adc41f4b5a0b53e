/*
 * Draws the blackjack table from the state a BlackjackEngine exposes: the dealer's cards with the
 * hole card face down until it is turned, each hand with its total, bet and result, the engine's
 * message and the round's net, the insurance offer, and the bottom panel with the bet field and
 * the action buttons. BlackjackControls enables each button from the round phase and the flags
 * passed in. Every button calls a method on the engine directly, and the screen never changes
 * phase itself.
 */
package com.prirebex.casino.games.blackjack

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.ui.components.BetAmountField
import com.prirebex.casino.ui.components.CasinoButton
import com.prirebex.casino.ui.components.CasinoTopBar
import com.prirebex.casino.ui.theme.CasinoColors

private val CARD_W = 58.dp

@Composable
fun BlackjackScreen(casino: CasinoState, engine: BlackjackEngine, onBack: () -> Unit, onOpenVip: () -> Unit) {
    val phase = engine.phase
    Column(Modifier.fillMaxSize()) {
        CasinoTopBar(casino, "Blackjack", onBack, onOpenVip)

        // The felt: dealer on top, the player's hands at the bottom, the message and the round's
        // net between them.
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(Brush.verticalGradient(listOf(Color(0xFF16A27F), Color(0xFF0A3B30))))
                .padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                TableLabel("Delivec", engine.dealerLabel)
                Spacer(Modifier.height(6.dp))
                CardFan(engine.dealer)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                engine.message?.let {
                    Text(it, color = CasinoColors.text, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clip(RoundedCornerShape(50)).background(Color.Black.copy(alpha = 0.35f))
                            .clickable { engine.clearMessage() }.padding(horizontal = 14.dp, vertical = 6.dp))
                }
                val net = engine.roundNet
                if (phase == BjPhase.DONE && net != null) {
                    Text(Money.formatSigned(net), fontSize = 22.sp, fontWeight = FontWeight.Black,
                        color = when { net > 0 -> CasinoColors.accent; net < 0 -> CasinoColors.red; else -> CasinoColors.text })
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                engine.hands.forEachIndexed { i, hand ->
                    HandView(hand, active = engine.hands.size > 1 && i == engine.active && phase == BjPhase.PLAYER, settled = phase == BjPhase.DONE)
                }
            }
        }

        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                .background(CasinoColors.panel).padding(horizontal = 14.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (phase == BjPhase.INSURANCE) {
                Text("Delivec kaže asa. Zavarovanje za ${Money.format((engine.hands.firstOrNull()?.bet ?: 0L) / 2)}?",
                    color = CasinoColors.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CasinoButton("Zavaruj", { engine.answerInsurance(true) }, Modifier.weight(1f))
                    CasinoButton("Brez zavarovanja", { engine.answerInsurance(false) }, Modifier.weight(1f),
                        color = CasinoColors.panel3, contentColor = CasinoColors.text)
                }
            }
            BetAmountField(engine.betText, { engine.betText = it }, casino.balance, enabled = engine.canDeal)
            BlackjackControls(
                engine, phase,
                visible = phase != BjPhase.INSURANCE,
                allowed = engine.canDeal && casino.canBet(Money.parse(engine.betText) ?: 0L),
                canDouble = engine.canDouble,
                canSplit = engine.canSplit,
            )
        }
    }
}

@Composable
private fun TableLabel(title: String, total: String?) {
    Text(if (total != null) "$title · $total" else title, color = Color.White.copy(alpha = 0.85f),
        fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
}

/** Cards overlapping left to right; a face-down card shows its back. */
@Composable
private fun CardFan(cards: List<TableCard>) {
    val step = CARD_W * 0.42f
    Box(Modifier.width(CARD_W + step * (cards.size - 1).coerceAtLeast(0)).height(CARD_W * 1.4f)) {
        cards.forEachIndexed { i, c ->
            Box(Modifier.offset(x = step * i)) {
                if (c.faceUp) CardFace(c.card, CARD_W) else CardBack(CARD_W)
            }
        }
    }
}

@Composable
private fun HandView(hand: BjHand, active: Boolean, settled: Boolean) {
    Column(
        Modifier.clip(RoundedCornerShape(14.dp))
            .border(2.dp, if (active) CasinoColors.gold else Color.Transparent, RoundedCornerShape(14.dp))
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CardFan(hand.cards)
        Spacer(Modifier.height(6.dp))
        TableLabel(HandMath.label(hand.plain), Money.format(hand.bet))
        hand.result?.let { r ->
            Text(if (settled) "${r.label} · ${Money.format(hand.payout)}" else r.label,
                color = if (hand.payout > hand.bet) CasinoColors.gold else Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
        }
    }
}

/** A white card with its label in two corners and its suit in the middle, red for red suits. */
@Composable
fun CardFace(card: Card, cardW: Dp) {
    val color = if (card.suit.red) Color(0xFFD7263D) else Color(0xFF1A1F2B)
    val shape = RoundedCornerShape(cardW * 0.1f)
    Box(Modifier.size(cardW, cardW * 1.4f).shadow(4.dp, shape).clip(shape).background(Color.White)) {
        val label = @Composable { m: Modifier ->
            Text(card.label, m, color = color, fontSize = (cardW.value * 0.24f).sp, fontWeight = FontWeight.Black)
        }
        label(Modifier.align(Alignment.TopStart).padding(start = cardW * 0.08f))
        label(Modifier.align(Alignment.BottomEnd).padding(end = cardW * 0.08f).graphicsLayer { rotationZ = 180f })
        Canvas(Modifier.align(Alignment.Center).size(cardW * 0.46f)) {
            drawSuit(card.suit, Offset.Zero, size.minDimension, color)
        }
    }
}

@Composable
private fun CardBack(cardW: Dp) {
    val shape = RoundedCornerShape(cardW * 0.1f)
    Box(
        Modifier.size(cardW, cardW * 1.4f).shadow(4.dp, shape).clip(shape).background(Color.White).padding(cardW * 0.07f)
            .clip(RoundedCornerShape(cardW * 0.06f))
            .background(Brush.linearGradient(listOf(Color(0xFFB8154F), Color(0xFF5E0C1B)))),
    )
}

@Composable
private fun BlackjackControls(
    engine: BlackjackEngine,
    phase: BjPhase,
    visible: Boolean,
    allowed: Boolean,
    canDouble: Boolean,
    canSplit: Boolean
) {
    // When hidden, no buttons are drawn at all.
    if (!visible) return
    // Between rounds only the deal button shows. During DEALING, INSURANCE and DEALER the four
    // action buttons stay visible but disabled.
    if (phase == BjPhase.IDLE || phase == BjPhase.DONE) {
        // allowed gates only this button; it never affects the in-round actions.
        CasinoButton("Gioca ancora", engine::deal, enabled = allowed, modifier = Modifier.fillMaxWidth())
    } else {
        CasinoButton(
            "Carta",
            engine::hit,
            enabled = phase == BjPhase.PLAYER,
            modifier = Modifier.fillMaxWidth()
        )
        CasinoButton(
            "Sto",
            engine::stand,
            enabled = phase == BjPhase.PLAYER,
            modifier = Modifier.fillMaxWidth()
        )
        // Both buttons take weight 1f, so they split the row width evenly with an 8dp gap.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CasinoButton(
                "Raddoppia",
                engine::double,
                enabled = phase == BjPhase.PLAYER && canDouble,
                modifier = Modifier.weight(1f)
            )
            CasinoButton(
                "Dividi",
                engine::split,
                enabled = phase == BjPhase.PLAYER && canSplit,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
