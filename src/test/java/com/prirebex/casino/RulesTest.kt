/*
 * Plain JVM unit tests of the shared value rules, with no Android runner. Amounts are Long cents
 * shown with "." grouping and "," decimals. Ranks are 35 entries on rising wager thresholds. Every
 * Plinko, Keno and slot table is checked for shape and for an expected return inside a fixed band.
 */
package com.prirebex.casino

import com.prirebex.casino.core.Money
import com.prirebex.casino.core.Ranks
import com.prirebex.casino.games.keno.KenoRisk
import com.prirebex.casino.games.keno.KenoTables
import com.prirebex.casino.games.plinko.PlinkoRisk
import com.prirebex.casino.games.plinko.PlinkoTables
import com.prirebex.casino.games.slots.SlotMath
import com.prirebex.casino.games.slots.SlotSymbol
import com.prirebex.casino.games.slots.SlotSymbol.BELL
import com.prirebex.casino.games.slots.SlotSymbol.CHERRY
import com.prirebex.casino.games.slots.SlotSymbol.GRAPE
import com.prirebex.casino.games.slots.SlotSymbol.LEMON
import com.prirebex.casino.games.slots.SlotSymbol.ORANGE
import com.prirebex.casino.games.slots.SlotSymbol.SEVEN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the games rest on: money, ranks and the payout tables. */
class RulesTest {
    @Test
    fun moneyFormatsGroupedCentsAndShortLabels() {
        // -123_456 cents prints as "-1.234,56" and 5 cents as "0,05": the two decimals stay even
        // below one unit.
        assertEquals(listOf("-1.234,56", "0,05", "1.000.000,00"), listOf(-123_456L, 5L, 100_000_000L).map { Money.format(it) })
        // formatSigned puts "+" on gains, a distinct minus sign on losses and no sign on zero.
        assertEquals(listOf("+1,50", "−1,50", "0,00"), listOf(150L, -150L, 0L).map { Money.formatSigned(it) })
        assertEquals("1.234", Money.formatWhole(123_456))
        // 500 cents is "5"; 1_250_000 cents is 12.500 units, "12,5K"; 125_000_000 cents is
        // 1.250.000 units, rounded to "1,3M".
        assertEquals(listOf("5", "12,5K", "1,3M"), listOf(500L, 1_250_000L, 125_000_000L).map { Money.compact(it) })
        // mult drops trailing zeros, and 2.999 rounds up to "3×".
        assertEquals(listOf("27×", "0,48×", "0,5×", "3×"), listOf(27.0, 0.48, 0.5, 2.999).map { Money.mult(it) })
        assertEquals(listOf("15,00", "0,05"), listOf(1_500L, 5L).map { Money.toInput(it) })
    }

    @Test
    fun moneyParsesAndSanitisesTyping() {
        // Both "," and "." act as the decimal mark, and extra decimals are cut: "2,999" gives 299
        // cents, not 300. " 7.5 " is trimmed and gives 750.
        assertEquals(listOf(299L, 1_000L, 750L), listOf("2,999", "10", " 7.5 ").map { Money.parse(it) })
        listOf("", ",", "1,2,3", "abc").forEach { assertNull(it, Money.parse(it)) }
        // sanitizeInput drops letters and keeps two decimals. It turns a bare ",5" into "0,5" and
        // keeps only the first separator, so "1.2.3" becomes "1,23". It also stops at ten digits.
        assertEquals(listOf("12,34", "0,5", "1,23", "1234567890"),
            listOf("ab12,3456", ",5", "1.2.3", "12345678901").map { Money.sanitizeInput(it) })
    }

    @Test
    fun ranksFollowTheirThresholds() {
        assertEquals(35, Ranks.all.size)
        assertTrue(Ranks.all.zipWithNext().all { (a, b) -> a.threshold < b.threshold })
        // The first threshold is 100_000 cents, a wager of 1.000,00; one cent less has no rank.
        assertNull(Ranks.rankFor(99_999))
        assertEquals("Iron 1", Ranks.rankFor(100_000)?.name)
        assertEquals("Silver 3", Ranks.all[7].name)
        assertEquals("III", Ranks.all[7].roman)
        assertEquals("Iron 1", Ranks.nextRank(0)?.name)
        assertEquals("Obsidian 5", Ranks.rankFor(Long.MAX_VALUE)?.name)
        assertNull(Ranks.nextRank(Long.MAX_VALUE))
        // progress runs from 0 to 1 within the current step. 50_000 is halfway to Iron 1 and
        // 1_800_000 is halfway between its neighbouring thresholds. Past the top rank it stays at
        // 1.
        assertEquals(listOf(0f, 0.5f, 0.5f, 1f), listOf(0L, 50_000L, 1_800_000L, Long.MAX_VALUE).map { Ranks.progress(it) })
    }

    @Test
    fun plinkoTablesHaveABucketPerOutcomeAndPayBackUnderTheStake() {
        for (rows in PlinkoTables.MIN_ROWS..PlinkoTables.MAX_ROWS) for (risk in PlinkoRisk.entries) {
            val table = PlinkoTables.multipliers(rows, risk)
            // A board with n rows has n + 1 buckets, e.g. 9 for 8 rows, and each table must read
            // the same backwards.
            assertEquals("$rows $risk", rows + 1, table.size)
            assertEquals("$rows $risk", table.toList(), table.reversed())
            assertTrue("$rows $risk", PlinkoTables.rtp(rows, risk) in 0.9..1.0)
        }
    }

    @Test
    fun kenoTablesHaveAnEntryPerHitCountAndPayBackUnderTheStake() {
        assertEquals(0, KenoTables.multipliers(0, KenoRisk.LOW).size)
        assertEquals(0, KenoTables.multipliers(11, KenoRisk.LOW).size)
        for (picks in 1..KenoTables.MAX_PICKS) for (risk in KenoRisk.entries) {
            val table = KenoTables.multipliers(picks, risk)
            assertEquals("$picks $risk", picks + 1, table.size)
            val min = KenoTables.minPayingHits(picks, risk)
            // Each hit count below minPayingHits must pay exactly 0.0, and each count from it
            // upward must pay something.
            assertTrue("$picks $risk", table.withIndex().all { (hits, m) -> (m == 0.0) == (hits < min) })
            assertTrue("$picks $risk", KenoTables.rtp(picks, risk) in 0.9..1.0)
        }
        // The chances of 0 to 10 hits with ten picks must add up to 1 within 1e-9.
        assertEquals(1.0, (0..10).sumOf { KenoTables.probability(10, it) }, 1e-9)
    }

    @Test
    fun slotsPayThreeOfAKindAndACherryPairPerLineAndBackUnderTheStake() {
        // The reel strip holds each symbol exactly its declared count times.
        assertEquals(SlotSymbol.entries.map { it.count }, SlotSymbol.entries.map { s -> SlotMath.STRIP.count { it == s } })
        val grid = arrayOf(arrayOf(BELL, SEVEN, CHERRY), arrayOf(ORANGE, SEVEN, CHERRY), arrayOf(LEMON, SEVEN, GRAPE))
        assertEquals(listOf(Triple(0, SEVEN, 200.0), Triple(2, CHERRY, SlotMath.CHERRY_PAIR)),
            SlotMath.evaluate(grid).map { Triple(it.line, it.symbol, it.multiplier) })
        assertEquals(listOf(3, 2), SlotMath.evaluate(grid).map { it.length })
        assertTrue(SlotMath.rtp() in 0.8..1.0)
    }
}
