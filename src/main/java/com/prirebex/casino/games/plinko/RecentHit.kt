/*
 * Immutable record of one hit: id, multiplier, bucket index and board row count.
 */
package com.prirebex.casino.games.plinko

class RecentHit(val id: Long, val multiplier: Double, val bucket: Int, val rows: Int)
