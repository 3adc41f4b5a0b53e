/*
 * Sets, for each risk level, the share of picks that must hit before anything pays and the factor
 * by which the multiplier grows with each extra hit. KenoTables turns these values into payout
 * tables.
 */
package com.prirebex.casino.games.keno

/**
 * Tveganje: koliko zadetkov je **minimalno potrebnih** za plačilo (in hkrati
 * koliko "višina in strmina" plačilne lestvice nad tem pragom).
 *
 * Višje tveganje → višji prag (izplačilo je redkejše), a za to velik skok po
 * zadetkov → velike nagrade nad pragom.
 */
enum class KenoRisk(
    val label: String,
    /** Delež izbranih polj, ki mora biti zadetih za prvo plačilo. */
    internal val minHitShare: Double,
    /** Koliko porase množilnik z vsakim zadetkom nad pragom (geometrijsko). */
    internal val growth: Double,
) {
    LOW("Nizko", minHitShare = 0.30, growth = 1.8),
    MEDIUM("Srednje", minHitShare = 0.40, growth = 2.8),
    HIGH("Visoko", minHitShare = 0.50, growth = 4.0),
}
