/*
 * Holds one rank: its tier, its level within the tier and its entry threshold in cents, from which
 * the display name and the Roman level are derived.
 */
package com.prirebex.casino.core

/**
 * En konkreten rang: vrstni red, pasica (tier) s stopnjo, ime, rimska stopnja
 * in vstopni prag v CENTIH skupne obračunne vsote.
 */
data class Rank(
    val index: Int,
    val tier: Tier,
    /** Stopnja v pasici: 1..5 → I..V. */
    val level: Int,
    val threshold: Long, // skupna obračunna vsota, ki odklene ta rang (centi)
) {
    /** Kratko ime uvrstitve, npr. "Silver 3". */
    val name: String get() = "${tier.title} $level"

    /**
     * level must lie in 1..5, or the array lookup throws.
     */
    val roman: String get() = ROMAN[level - 1]

    companion object {
        private val ROMAN = arrayOf("I", "II", "III", "IV", "V")
    }
}
