/*
 * Defines the four card suits, each with a red flag.
 */
package com.prirebex.casino.games.blackjack

/** Card suits; [red] is true for hearts and diamonds. */
enum class Suit(val red: Boolean) {
    SPADES(false),
    HEARTS(true),
    DIAMONDS(true),
    CLUBS(false),
}
