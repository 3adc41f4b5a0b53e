/*
 * Immutable record of one settled round, with its multiplier and profit worked out on read.
 */
package com.prirebex.casino.core

/**
 * Wpis w historii zakładów (lista w pamięci; trwałe wpisy lecą w tabelę `bets`).
 * [id] dodatni = wiersz z bazy, ujemny = wpis dodany lokalnie w bieżącym uruchomieniu.
 */
data class BetRecord(
    val id: Long,
    val game: GameType,
    val bet: Long,
    val payout: Long,
    val timeMs: Long,
    val details: String? = null,
) {
    /**
     * A zero bet gives 0.0 instead of dividing by zero; bet 200 with payout 500 gives 2.5.
     */
    val multiplier: Double get() = if (bet > 0) payout.toDouble() / bet else 0.0
    val profit: Long get() = payout - bet
}
