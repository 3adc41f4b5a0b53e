package com.prirebex.casino.data

/** One rank-promotion record for a player. [wagerAt] is the wager total at
 *  the moment [rankId] was reached. */
data class AchievementRow(
    val rankId: Int,
    val tier: String,
    val level: Int,
    val wagerAt: Long,
    val achievedAt: Long,
)
