/*
 * Supplies Plinko payout multipliers by row count (8 to 16) and risk level, and computes a table's
 * expected return. Each array has rows + 1 entries, one per bucket, mirrored around the centre.
 * multipliers clamps the row count before lookup. rtp then weights each bucket's multiplier by its
 * binomial landing probability.
 */
package com.prirebex.casino.games.plinko

import kotlin.math.pow

/**
 * Multiplier tables.
 * 9 row counts x 3 risk levels.
 */
object PlinkoTables {
    /**
     * These are the inclusive bounds of the row counts that have tables, and every value between
     * them has an entry in all three maps.
     */
    const val MIN_ROWS = 8
    const val MAX_ROWS = 16

    /**
     * Low risk has the narrowest spread: 8 rows go from 5.6 at the edges down to 0.5 in the centre
     * bucket.
     */
    private val low = mapOf(
        8 to doubleArrayOf(5.6, 2.1, 1.1, 1.0, 0.5, 1.0, 1.1, 2.1, 5.6),
        9 to doubleArrayOf(5.6, 2.0, 1.6, 1.0, 0.7, 0.7, 1.0, 1.6, 2.0, 5.6),
        10 to doubleArrayOf(8.9, 3.0, 1.4, 1.1, 1.0, 0.5, 1.0, 1.1, 1.4, 3.0, 8.9),
        11 to doubleArrayOf(8.4, 3.0, 1.9, 1.3, 1.0, 0.7, 0.7, 1.0, 1.3, 1.9, 3.0, 8.4),
        12 to doubleArrayOf(10.0, 3.0, 1.6, 1.4, 1.1, 1.0, 0.5, 1.0, 1.1, 1.4, 1.6, 3.0, 10.0),
        13 to doubleArrayOf(8.1, 4.0, 3.0, 1.9, 1.2, 0.9, 0.7, 0.7, 0.9, 1.2, 1.9, 3.0, 4.0, 8.1),
        14 to doubleArrayOf(
            7.1, 4.0, 1.9, 1.4, 1.3, 1.1, 1.0, 0.5, 1.0, 1.1,
            1.3, 1.4, 1.9, 4.0, 7.1
        ),
        15 to doubleArrayOf(
            15.0, 8.0, 3.0, 2.0, 1.5, 1.1, 1.0, 0.7, 0.7, 1.0, 1.1,
            1.5, 2.0, 3.0, 8.0, 15.0
        ),
        16 to doubleArrayOf(
            16.0, 9.0, 2.0, 1.4, 1.4, 1.2, 1.1, 1.0, 0.5, 1.0, 1.1,
            1.2, 1.4, 1.4, 2.0, 9.0, 16.0
        )
    )

    private val medium = mapOf(
        8 to doubleArrayOf(13.0, 3.0, 1.3, 0.7, 0.4, 0.7, 1.3, 3.0, 13.0),
        9 to doubleArrayOf(18.0, 4.0, 1.7, 0.9, 0.5, 0.5, 0.9, 1.7, 4.0, 18.0),
        10 to doubleArrayOf(22.0, 5.0, 2.0, 1.4, 0.6, 0.4, 0.6, 1.4, 2.0, 5.0, 22.0),
        11 to doubleArrayOf(
            24.0, 6.0, 3.0, 1.8, 0.7, 0.5, 0.5, 0.7, 1.8, 3.0,
            6.0, 24.0
        ),
        12 to doubleArrayOf(
            33.0, 11.0, 4.0, 2.0, 1.1, 0.6, 0.3, 0.6, 1.1, 2.0,
            4.0, 11.0, 33.0
        ),
        13 to doubleArrayOf(
            43.0, 13.0, 6.0, 3.0, 1.3, 0.7, 0.4, 0.4, 0.7, 1.3,
            3.0, 6.0, 13.0, 43.0
        ),
        14 to doubleArrayOf(
            58.0, 15.0, 7.0, 4.0, 1.9, 1.0, 0.5, 0.2, 0.5, 1.0,
            1.9, 4.0, 7.0, 15.0, 58.0
        ),
        15 to doubleArrayOf(
            88.0, 18.0, 11.0, 5.0, 3.0, 1.3, 0.5, 0.3, 0.3, 0.5,
            1.3, 3.0, 5.0, 11.0, 18.0, 88.0
        ),
        16 to doubleArrayOf(
            110.0, 41.0, 10.0, 5.0, 3.0, 1.5, 1.0, 0.5, 0.3, 0.5,
            1.0, 1.5, 3.0, 5.0, 10.0, 41.0, 110.0
        )
    )

    /**
     * High risk puts its payout at the edges, up to 1000.0 for 16 rows, while the centre buckets
     * pay 0.2.
     */
    private val high = mapOf(
        8 to doubleArrayOf(29.0, 4.0, 1.5, 0.3, 0.2, 0.3, 1.5, 4.0, 29.0),
        9 to doubleArrayOf(43.0, 7.0, 2.0, 0.6, 0.2, 0.2, 0.6, 2.0, 7.0, 43.0),
        10 to doubleArrayOf(76.0, 10.0, 3.0, 0.9, 0.3, 0.2, 0.3, 0.9, 3.0, 10.0, 76.0),
        11 to doubleArrayOf(
            120.0, 14.0, 5.2, 1.4, 0.4, 0.2, 0.2, 0.4, 1.4, 5.2,
            14.0, 120.0
        ),
        12 to doubleArrayOf(
            170.0, 24.0, 8.1, 2.0, 0.7, 0.2, 0.2, 0.2, 0.7, 2.0,
            8.1, 24.0, 170.0
        ),
        13 to doubleArrayOf(
            260.0, 37.0, 11.0, 4.0, 1.0, 0.2, 0.2, 0.2, 0.2, 1.0,
            4.0, 11.0, 37.0, 260.0
        ),
        14 to doubleArrayOf(
            420.0, 56.0, 18.0, 5.0, 1.9, 0.3, 0.2, 0.2, 0.2, 0.3,
            1.9, 5.0, 18.0, 56.0, 420.0
        ),
        15 to doubleArrayOf(
            620.0, 83.0, 27.0, 8.0, 3.0, 0.5, 0.2, 0.2, 0.2, 0.2,
            0.5, 3.0, 8.0, 27.0, 83.0, 620.0
        ),
        16 to doubleArrayOf(
            1000.0, 130.0, 26.0, 9.0, 4.0, 2.0, 0.2, 0.2, 0.2, 0.2,
            0.2, 2.0, 4.0, 9.0, 26.0, 130.0, 1000.0
        )
    )

    fun multipliers(rows: Int, risk: PlinkoRisk): DoubleArray {
        // Clamping maps 20 rows to 16 and 5 rows to 8, so getValue below always finds a key
        // instead of throwing.
        val r = rows.coerceIn(MIN_ROWS, MAX_ROWS)
        return when (risk) {
            PlinkoRisk.LOW -> low.getValue(r)
            PlinkoRisk.MEDIUM -> medium.getValue(r)
            PlinkoRisk.HIGH -> high.getValue(r)
        }
    }

    /** Expected RTP for the table. */
    fun rtp(rows: Int, risk: PlinkoRisk): Double {
        val m = multipliers(rows, risk)
        // Clamped as multipliers clamps, so the loop reads a table of r + 1 entries.
        val r = rows.coerceIn(MIN_ROWS, MAX_ROWS)
        // p(k) = C(rows,k) / 2^rows — symmetric around the centre.
        var rtp = 0.0
        // comb holds C(rows, k) and is built one step per k. Multiplying before dividing keeps
        // every step an exact integer; for rows = 8 it runs 1, 8, 28, 56, 70.
        var comb = 1.0
        for (k in 0..r) {
            if (k > 0) comb = comb * (r - k + 1) / k
            // Adds the bucket's probability times its multiplier. For 8 rows at low risk the sum
            // is 253.4 / 256, about 0.990.
            rtp += (comb / 2.0.pow(r)) * m[k]
        }
        return rtp
    }
}
