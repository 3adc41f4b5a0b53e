package com.prirebex.casino.data

import com.prirebex.casino.core.GameType

/** One bet placed by a player, as stored in the `bet` table. */
data class BetRow(
    val id: Long,
    val game: GameType,
    val amount: Long,
    val payout: Long,
    val multiplier: Double,
    val details: String?,
    val createdAt: Long,
)
