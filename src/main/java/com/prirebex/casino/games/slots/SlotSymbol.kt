/*
 * Lists the reel symbols from most to least common; the counts total 30 strip stops, and pay3
 * never falls as count drops.
 */
package com.prirebex.casino.games.slots

/** Reel symbols: display emoji, copies on the reel strip, and three-of-a-kind multiplier. */
enum class SlotSymbol(val emoji: String, val count: Int, val pay3: Double) {
    CHERRY("🍒", 7, 2.0),
    LEMON("🍋", 6, 3.6),
    ORANGE("🍊", 5, 6.0),
    GRAPE("🍇", 4, 10.0),
    BELL("🔔", 3, 20.0),
    STAR("⭐", 2, 50.0),
    DIAMOND("💎", 2, 60.0),
    SEVEN("7️⃣", 1, 200.0),
}
