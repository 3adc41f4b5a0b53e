/*
 * Tracks one blackjack hand's cards, bet and outcome in Compose state, so the screen redraws when
 * they change.
 */
package com.prirebex.casino.games.blackjack

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class BjHand(bet: Long) {
    val cards = mutableStateListOf<TableCard>()

    var bet by mutableLongStateOf(bet)

    var doubled by mutableStateOf(false)

    /**
     * This is a plain field, not Compose state, so changing it alone does not trigger
     * recomposition.
     */
    var splitAces = false

    var done by mutableStateOf(false)

    var result by mutableStateOf<HandResult?>(null)

    var payout by mutableLongStateOf(0L)

    val plain
        get() = cards.map { it.card }

    /**
     * Recomputed on every read from the current cards through HandMath.
     */
    val total
        get() = HandMath.total(plain)
}
