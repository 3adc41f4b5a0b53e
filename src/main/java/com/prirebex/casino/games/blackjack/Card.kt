/*
 * Defines a playing card's blackjack value and its short display label.
 */
package com.prirebex.casino.games.blackjack

/** Card: id + rank 1..13 (1=ace) + suit. */
data class Card(val id: Long, val rank: Int, val suit: Suit) {
    // A=1, 2-10, J=11, Q=12, K=13
    val value
        get() = if (rank == 1) 11 else if (rank >= 10) 10 else rank // ace counts 11, face cards 10
    /**
     * Aces and face cards show letters; other ranks show their number, so rank 10 gives "10".
     */
    val label
        get() = when (rank) {
            1 -> "A"
            11 -> "J"
            12 -> "Q"
            13 -> "K"
            else -> "$rank"
        }
}
