/*
 * Scores blackjack hands. total and isSoft run the same loop, which turns aces from 11 to 1 one at
 * a time, and label and isBlackjack build on total.
 */
package com.prirebex.casino.games.blackjack

/** Pure blackjack hand math. */
object HandMath {
    /** Best total not busting: all aces start at 11 and drop to 1 one at a time. */
    fun total(cards: List<Card>): Int {
        var sum = cards.sumOf { it.value }
        var aces = cards.count { it.rank == 1 }
        // For ace, ace, 9 the sum starts at 31. One pass brings it to 21, and one ace still counts
        // as 11.
        while (sum > 21 && aces > 0) {
            sum -= 10
            aces--
        }
        return sum
    }

    /** True while an ace is still counted as 11. */
    fun isSoft(cards: List<Card>): Boolean {
        var sum = cards.sumOf { it.value }
        var aces = cards.count { it.rank == 1 }
        while (sum > 21 && aces > 0) {
            sum -= 10
            aces--
        }
        return aces > 0
    }

    fun isBlackjack(cards: List<Card>): Boolean = cards.size == 2 && total(cards) == 21

    /**
     * Display label: "7, 17" when soft and below 21, otherwise just the total.
     */
    fun label(cards: List<Card>): String {
        val t = total(cards)
        // Ace and 6 gives "7, 17", while ace and 10 gives just "21".
        return if (isSoft(cards) && t < 21) "${t - 10}, $t" else "$t"
    }
}
