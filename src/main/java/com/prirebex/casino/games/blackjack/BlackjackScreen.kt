/*
 * Draws the blackjack action buttons and enables each one from the round phase and the flags
 * passed in. Every button calls a method on the engine directly, and the screen never changes
 * phase itself.
 */
package com.prirebex.casino.games.blackjack

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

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
        GoldButton("Gioca ancora", engine::deal, enabled = allowed, modifier = Modifier.fillMaxWidth())
    } else {
        GoldButton(
            "Carta",
            engine::hit,
            enabled = phase == BjPhase.PLAYER,
            modifier = Modifier.fillMaxWidth()
        )
        GoldButton(
            "Sto",
            engine::stand,
            enabled = phase == BjPhase.PLAYER,
            modifier = Modifier.fillMaxWidth()
        )
        // Both buttons take weight 1f, so they split the row width evenly with an 8dp gap.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GoldButton(
                "Raddoppia",
                engine::double,
                enabled = phase == BjPhase.PLAYER && canDouble,
                modifier = Modifier.weight(1f)
            )
            GoldButton(
                "Dividi",
                engine::split,
                enabled = phase == BjPhase.PLAYER && canSplit,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
