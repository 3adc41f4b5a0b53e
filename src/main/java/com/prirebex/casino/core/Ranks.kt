/*
 * Builds 35 ranks in order from ascending thresholds given in whole units. For a cumulative wager
 * in cents it finds the rank reached, the next rank and the progress between them, and these
 * lookups depend on the thresholds rising.
 */
package com.prirebex.casino.core

/**
 * 35 rangov: sedem pasic po pet stopenj. Pragovi so zapisani v celih enotah,
 * [all] jih hrani v centih.
 */
object Ranks {
    private val thresholdsCoins = longArrayOf(
        // Iron
        1_000L, 2_500L, 4_500L, 7_000L, 10_000L,
        // Silver
        15_000L, 21_000L, 29_000L, 40_000L, 55_000L,
        // Gold
        75_000L, 100_000L, 140_000L, 190_000L, 250_000L,
        // Platinum
        340_000L, 470_000L, 630_000L, 850_000L, 1_150_000L,
        // Emerald
        1_550_000L, 2_100_000L, 2_800_000L, 3_800_000L, 5_200_000L,
        // Diamond
        7_000_000L, 9_500_000L, 13_000_000L, 17_500_000L, 23_500_000L,
        // Obsidian
        31_000_000L, 42_000_000L, 57_000_000L, 77_000_000L, 105_000_000L,
    )

    /**
     * Index i maps to tier i / 5 and level i % 5 + 1, e.g. i = 7 gives SILVER level 3 with 29000 ×
     * 100 = 2900000 cents.
     */
    val all: List<Rank> = thresholdsCoins.mapIndexed { i, t ->
        Rank(i, Tier.entries[i / 5], i % 5 + 1, t * 100L) // → centi
    }

    /** Najvišji dosežen rang pri dani skupni stavi, sicer null (brez rangov). */
    fun rankFor(wager: Long): Rank? = all.lastOrNull { wager >= it.threshold }

    /** Naslednji, še nedoseženi rang; null, ko je dosežen zadnji. */
    fun nextRank(wager: Long): Rank? = all.firstOrNull { wager < it.threshold }

    /** Napredek (0..1) proti naslednjemu rangu. */
    fun progress(wager: Long): Float {
        val next = nextRank(wager) ?: return 1f
        val current = rankFor(wager)?.threshold ?: 0L // pred prvim rangom je osnova 0
        val span = (next.threshold - current).coerceAtLeast(1L)
        // Example: a wager of 1800000 lies between Silver 1 at 1500000 and Silver 2 at 2100000,
        // giving 300000 / 600000 = 0.5.
        return ((wager - current).toDouble() / span.toDouble()).toFloat().coerceIn(0f, 1f)
    }
}
