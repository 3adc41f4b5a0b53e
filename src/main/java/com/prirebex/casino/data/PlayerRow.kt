/*
 * Holds one player's stored stats: balance, wager and return totals, best results, bankruptcy
 * count, and run and creation timestamps.
 */
package com.prirebex.casino.data

data class PlayerRow(
    val id: Long,
    val name: String,
    val balance: Long,
    val totalWagered: Long,
    val betCount: Long,
    val totalReturned: Long,
    val biggestWin: Long,
    val biggestMultiplier: Double,
    val bestRankId: Int?,
    val bestWager: Long,
    val bankruptcies: Int,
    val runStartedAt: Long, // start of the run in progress
    val createdAt: Long
)
