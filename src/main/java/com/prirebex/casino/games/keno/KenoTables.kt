/*
 * Builds a payout table for each pick count and risk level. It computes the hypergeometric odds of
 * every hit count, pays zero below a threshold taken from KenoRisk and grows geometrically above
 * it. The table is then scaled so the expected return per unit staked equals RTP, capped at
 * MAX_MULTIPLIER and rounded. Tables are built on first request and cached per (picks, risk), and
 * rtp reports the return that remains after capping and rounding.
 */
package com.prirebex.casino.games.keno

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Keno model: 40 polj, igra izreže 10 srečnih kroglic, izbereš 1..10 polj.
 *
 * Za vsako kombinacijo (izbranih polj, tveganje) sestavimo plačilne
 * **kandidate** (geometrijsko rastoča nagrada nad plačilnim pragom), nato tabelo
 * samodejno **normaliziramo** na cilj [RTP] (z omejitvijo na [MAX_MULTIPLIER]
 * in zaokrožitvijo).
 */
internal object KenoTables {

    const val NUMBERS = 40
    const val DRAWN = 10
    const val MAX_PICKS = 10
    const val RTP = 0.97
    const val MAX_MULTIPLIER = 1000.0

    /** Binomski koeficient C(n, k). */
    fun choose(n: Int, k: Int): Double {
        // Returns 0 for an out-of-range k, so probability gives 0 for impossible hit counts such
        // as more hits than balls drawn.
        if (k < 0 || k > n) return 0.0
        var r = 1.0
        // After step i, r equals C(n−k+i, i); for example choose(5, 2) goes 4, then 10.
        for (i in 1..k) r = r * (n - k + i) / i
        return r
    }

    /** Hipergeometrična verjetnost: zadanec je prav `hits` od `picks` izbranih. */
    fun probability(picks: Int, hits: Int): Double =
        choose(picks, hits) * choose(NUMBERS - picks, DRAWN - hits) / choose(NUMBERS, DRAWN)

    /** Najmanjše zadetkov, ki plačajo, za `picks` izbranih in danega tveganja. */
    fun minPayingHits(picks: Int, risk: KenoRisk): Int {
        // For example, 4 picks on MEDIUM gives ceil(1.6) = 2, and HIGH with 3 picks gives
        // ceil(1.5) = 2. At least one hit is always required.
        var m = ceil(picks * risk.minHitShare).toInt().coerceAtLeast(1)
        // Visoko tveganje: pri vsaj dveh izbranih poljih en zadetek nikoli ne plača.
        if (risk == KenoRisk.HIGH && picks >= 2) m = max(2, m)
        return m
    }

    /**
     * Entries are never removed, so each table is built only once.
     */
    private val cache = HashMap<Pair<Int, KenoRisk>, DoubleArray>()

    /** Plačilna tabela indeksirana po številu zadetkov (0..picks) za dano izbiro. */
    fun multipliers(picks: Int, risk: KenoRisk): DoubleArray {
        // Pick counts outside 1..MAX_PICKS get an empty table, which is not cached.
        if (picks !in 1..MAX_PICKS) return DoubleArray(0)
        return cache.getOrPut(picks to risk) { build(picks, risk) }
    }

    /** Dejanski RTP izbrane tabele. */
    fun rtp(picks: Int, risk: KenoRisk): Double {
        val m = multipliers(picks, risk)
        var sum = 0.0
        // Uses the capped and rounded table, so the result can differ slightly from RTP.
        for (hits in 0..picks) sum += probability(picks, hits) * m[hits]
        return sum
    }

    private fun build(picks: Int, risk: KenoRisk): DoubleArray {
        val minHit = minPayingHits(picks, risk)

        // Kandidati: pod pragom 0, nad pragom geometrijsko rastoča nagrada.
        val candidate = DoubleArray(picks + 1) { hits ->
            if (hits < minHit) 0.0 else risk.growth.pow(hits - minHit)
        }

        // Normaliziraj na RTP: pričakovano izplačilo (na vloženi 1) = RTP.
        var expected = 0.0
        for (hits in 0..picks) expected += probability(picks, hits) * candidate[hits]
        // For example, 4 picks on MEDIUM give the candidates 0, 0, 1, 2.8 and 7.84; RTP divided by
        // their expected value is the factor applied to each entry.
        val scale = RTP / expected

        // Zero entries stay zero, and the cap is applied before rounding, so no entry exceeds
        // MAX_MULTIPLIER.
        return DoubleArray(picks + 1) { hits ->
            if (candidate[hits] == 0.0) 0.0
            else nice(min(candidate[hits] * scale, MAX_MULTIPLIER))
        }
    }

    /** Zaokroži na "lep" prikaz (2 dec. pod 10, 1 dec. pod 100, celo nad 100). */
    private fun nice(x: Double): Double = when {
        // For example, 3.14159 becomes 3.14, 45.67 becomes 45.7 and 1234.4 becomes 1234.
        x < 10.0 -> (x * 100).roundToLong() / 100.0
        x < 100.0 -> (x * 10).roundToLong() / 10.0
        else -> x.roundToLong().toDouble()
    }
}
