/*
 * Wraps a Card with its table display state. faceUp is Compose snapshot state, so flipping it
 * recomposes any readers, while the card and the split marker stay fixed.
 */
package com.prirebex.casino.games.blackjack

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Observable per-card view state, kept outside the immutable [Card] facts.
 *
 * [movedBySplit] marks a card that was moved by a split.
 * Only [faceUp] is mutable snapshot state; everything else is a val fact.
 */
class TableCard(
    val card: Card,
    faceUp: Boolean,
    val movedBySplit: Boolean = false,
) {
    var faceUp by mutableStateOf(faceUp)
}
