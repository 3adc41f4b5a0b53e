/*
 * Models a roulette bet location as a closed set of cases, so a `when` over Spot can cover every
 * case without an else branch.
 */
package com.prirebex.casino.games.roulette

/**
 * A chosen bet location on the board. Pure data: it describes the spot only, not the
 * chip placed on it.
 */
sealed interface Spot {
    data class Straight(val n: Int) : Spot
    data object Red : Spot
    data object Black : Spot
    data object Even : Spot
    data object Odd : Spot
    data object Low : Spot
    data object High : Spot
    data class Dozen(val d: Int) : Spot
    data class Column(val c: Int) : Spot
}
