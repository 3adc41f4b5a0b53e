/*
 * Catalogue of the casino's games, each with a numeric id, a code, display texts and its highest
 * payout multiplier; lookup by id scans the entries in declaration order.
 */
package com.prirebex.casino.core

/**
 * Register iger.
 *
 * `id` je stabilno število, po katerem se igra poišče z [byId].
 */
enum class GameType(
    val id: Int,
    val code: String,
    val title: String,
    val description: String,
    /** Najvišji možni multiplikator. */
    val maxMultiplier: Double,
) {
    PLINKO(
        id = 1,
        code = "PLINKO",
        title = "Plinko",
        description = "Kroglica pada skozi zatiče v predal z multiplikatorjem.",
        maxMultiplier = 1000.0,
    ),
    BLACKJACK(
        id = 2,
        code = "BLACKJACK",
        title = "Blackjack",
        description = "Čim bližje 21 brez prekoračitve, blackjack plača 3 : 2.",
        maxMultiplier = 2.5,
    ),
    ROULETTE(
        id = 3,
        code = "ROULETTE",
        title = "Ruleta",
        description = "Evropska ruleta z eno ničlo.",
        maxMultiplier = 36.0,
    ),
    KENO(
        id = 4,
        code = "KENO",
        title = "Keno",
        description = "Izberi do 10 številk od 40, žreba se 10 številk.",
        maxMultiplier = 1000.0,
    ),
    SLOTS(
        id = 5,
        code = "SLOTS",
        title = "Sloti",
        description = "3 valji, 5 linij, trije enaki simboli na liniji plačajo.",
        maxMultiplier = 1000.0,
    );

    companion object {
        /**
         * Returns null for an unknown id, e.g. byId(3) gives ROULETTE and byId(6) gives null; if
         * two entries shared an id, the first declared would win.
         */
        fun byId(id: Int): GameType? = entries.firstOrNull { it.id == id }
    }
}
