/*
 * Lists the stages a blackjack round moves through, from before dealing until settlement.
 */
package com.prirebex.casino.games.blackjack

/** Phases of a blackjack round. */
enum class BjPhase {
    IDLE, // before the round
    DEALING, // cards being dealt
    INSURANCE, // insurance decision
    PLAYER, // player's turn
    DEALER, // dealer's turn
    DONE // round settled
}
