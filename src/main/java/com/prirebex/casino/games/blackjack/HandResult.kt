/*
 * Lists the possible results of a hand, each with its display text.
 */
package com.prirebex.casino.games.blackjack

/** Outcome of one hand. */
enum class HandResult(val label: String) {
    BLACKJACK("BLACKJACK"),
    WIN("ZMAGA"),
    PUSH("IZENAČENO"),
    LOSE("PORAZ"),
    BUST("PREVEČ"),
}
