/*
 * Builds a weighted reel strip, turns three reel stops into a 3×3 window, scores that window on
 * five paylines, and averages the score over every stop combination. STRIP is fixed when the
 * object initializes; grid reads it through symbolAt, evaluate walks LINES over the window, and
 * rtp feeds every stop triple through grid and evaluate. No state changes after initialization, so
 * results depend only on the arguments.
 */
package com.prirebex.casino.games.slots

/**
 * Pure slot math. The RTP can be computed exhaustively over every reel-stop
 * combination. Rarity rises with payout: each symbol appears on the strip as often as
 * its count.
 */
object SlotMath {
    const val ROWS = 3
    const val REELS = 3
    const val CHERRY_PAIR = 0.6

    /**
     * A reel strip enumerated from the symbol weights: each symbol's copies are spread
     * evenly by position key (offset per symbol), so a random stop draws from the
     * weighted distribution.
     */
    val STRIP: List<SlotSymbol> = SlotSymbol.entries
        .flatMap { s -> List(s.count) { i -> (i + s.ordinal * 0.137 % 1.0) / s.count to s } }
        .sortedBy { it.first }
        .map { it.second }

    /**
     * With the shown symbol counts, the strip has 30 stops.
     */
    val STRIP_SIZE get() = STRIP.size

    /**
     * floorMod wraps negative and oversized indices: with 30 stops, -1 maps to 29 and 30 maps to
     * 0.
     */
    fun symbolAt(index: Int): SlotSymbol =
        STRIP[Math.floorMod(index, STRIP.size)]

    /**
     * The visible 3×3 window for the given [stops], `grid[reel][row]`. Reel *r* shows the
     * symbols at the stop before, at, and after the landing position.
     */
    fun grid(stops: IntArray): Array<Array<SlotSymbol>> =
        Array(REELS) { r -> Array(ROWS) { row -> symbolAt(stops[r] + row - 1) } }

    /**
     * All wins on the grid, left-to-right from the first reel. Three of a kind pays the
     * symbol's table multiplier; cherries on the first two reels pay a small consolation.
     */
    fun evaluate(grid: Array<Array<SlotSymbol>>): List<SlotWin> {
        val wins = ArrayList<SlotWin>()
        // Each line gives the row to read on reels 0, 1 and 2, and its index in LINES becomes
        // SlotWin.line.
        for ((line, rows) in LINES.withIndex()) {
            val a = grid[0][rows[0]]
            val b = grid[1][rows[1]]
            val c = grid[2][rows[2]]
            when {
                // Three of a kind is checked first, so three cherries pay 2.0 and never the pair
                // as well.
                a == b && b == c -> wins += SlotWin(line, a, 3, a.pay3)
                // Cherry, cherry, lemon pays CHERRY_PAIR, while lemon, cherry, cherry pays
                // nothing.
                a == SlotSymbol.CHERRY && b == SlotSymbol.CHERRY ->
                    wins += SlotWin(line, a, 2, CHERRY_PAIR)
            }
        }
        return wins
    }

    /** Expected return over the full strip × strip × strip stop space (uniform outcomes). */
    fun rtp(): Double {
        val n = STRIP.size
        var total = 0.0
        val stops = IntArray(REELS)
        for (s0 in 0 until n) for (s1 in 0 until n) for (s2 in 0 until n) {
            stops[0] = s0; stops[1] = s1; stops[2] = s2
            // Wins on all lines are summed, so the result is the mean total multiplier per spin.
            total += evaluate(grid(stops)).sumOf { it.multiplier }
        }
        return total / (n.toDouble() * n * n)
    }

    val LINES = listOf(
        intArrayOf(1, 1, 1), // middle row
        intArrayOf(0, 0, 0), // row 0
        intArrayOf(2, 2, 2), // row 2
        intArrayOf(0, 1, 2), // diagonal
        intArrayOf(2, 1, 0), // diagonal
    )
}
