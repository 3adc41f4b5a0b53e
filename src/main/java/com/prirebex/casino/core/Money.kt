/*
 * Formats and parses money amounts held as whole cents in a Long, splitting them into whole units
 * and a two-digit cent part, with dots between thousands and a decimal comma. Raw typing goes
 * through sanitizeInput, and parse then turns the result into cents; toInput goes the other way to
 * prefill a field. compact and mult build short labels from Double values rounded to one or two
 * decimals.
 */
package com.prirebex.casino.core

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Valutni sloj. Zneski so interno v CENTIH (Long).
 */
object Money {

    const val MIN_BET: Long = 100L          // najnižja stava (1,00)

    // Začetna bilanca ob prvem zagonu (10.000,00).
    const val START_BALANCE: Long = 1_000_000

    /** Formatira cente v slovenski zapis denarja s ločilom in dvema decimalkama. */
    fun format(cents: Long): String {
        val neg = cents < 0
        val a = abs(cents)
        // Example: -123456 gives whole 1234 and frac 56, formatted as "-1.234,56".
        val whole = a / 100
        val frac = a % 100
        return "${if (neg) "-" else ""}${groupThousands(whole)},${frac.toString().padStart(2, '0')}"
    }

    /** Brez decimalk, s tisočnim ločilom — za velike CELE zneske. */
    fun formatWhole(cents: Long): String = groupThousands(cents / 100)

    /** Predznačen prikaz neto dobička/izgube (+1,23 / −1,23). */
    fun formatSigned(cents: Long): String = when {
        cents > 0 -> "+${format(cents)}"
        // The value is made positive first so that format adds no hyphen, leaving only the
        // separate minus sign in front.
        cents < 0 -> "−${format(abs(cents))}"
        else -> format(0)
    }

    // Slovensko združevanje: tisoče ločimo s piko.
    private fun groupThousands(v: Long): String =
        v.toString().reversed().chunked(3).joinToString(".").reversed()

    /**
     * Kompakten zapis: 10.000,00 → "10K", 1.250,00 → "1,3K".
     * Pod 1.000 se prikaže navaden zapis.
     */
    fun compact(cents: Long): String {
        val v = cents / 100.0
        return when {
            // Example: 1250000 cents is 12500.0 units, which takes the K branch, and trim1(12.5)
            // yields "12,5K".
            v >= 1_000_000 -> "${trim1(v / 1_000_000)}M"
            v >= 1_000 -> "${trim1(v / 1_000)}K"
            else -> trim1(v)
        }
    }

    // Do ene decimalke, brez odvečne pike (10.0 -> "10", 1.26 -> "1,3").
    private fun trim1(v: Double): String {
        // Rounds to one decimal by scaling by ten, e.g. 1.26 → 12.6 → 13 → 1.3; whole results lose
        // their ".0" before the dot becomes a comma.
        val r = (v * 10).roundToLong() / 10.0
        val s = if (r % 1.0 == 0.0) r.toLong().toString() else r.toString()
        return s.replace('.', ',')
    }

    /**
     * Kratek zapis multiplikatorja: 27.0 → "27×", 0.48 → "0,48×".
     */
    fun mult(m: Double): String {
        // After rounding to two decimals, stripTrailingZeros drops a trailing zero, so 0.5 shows
        // as "0,5×".
        val r = (m * 100).roundToLong() / 100.0
        val s = if (r % 1.0 == 0.0) r.toLong().toString()
        else BigDecimal(r).setScale(2, RoundingMode.HALF_UP)
            .stripTrailingZeros().toPlainString()
        return s.replace('.', ',') + "×"
    }

    /** Besedilo v vnosnem polju za dani znesek ("1500" → "15,00"). */
    fun toInput(cents: Long): String =
        "${cents / 100},${(cents % 100).toString().padStart(2, '0')}"

    /** Razčleni vnos v cente. Sprejme vejico ali piko; prazno/nesmiselno = null. */
    fun parse(text: String): Long? {
        val t = text.trim().replace(',', '.')
        if (t.isEmpty() || t == ".") return null
        val d = t.toBigDecimalOrNull() ?: return null
        // Digits past the second decimal are cut off, not rounded: "2,999" → 299.9 → 299 cents. A
        // text such as "1,2,3" fails toBigDecimalOrNull and yields null.
        return d.movePointRight(2).setScale(0, RoundingMode.DOWN).toLong()
    }

    /**
     * Filtrira surov vnos v veljaven delni znesek: samo števke (do 10 celih) in
     * največ eno decimalno vejico/piko, z do 2 decimalkama. Centi se nikoli ne
     * zaokrožijo navzgor (2,999 → 2,99).
     */
    fun sanitizeInput(raw: String): String {
        val sb = StringBuilder()
        var sepSeen = false
        var decimals = 0
        var digits = 0
        for (c in raw) {
            when {
                c.isDigit() -> {
                    if (sepSeen) {
                        if (decimals < 2) { sb.append(c); decimals++ }
                        // odvečne decimalke zavrže (ne zaokroži)
                    } else if (digits < 10) {
                        sb.append(c); digits++
                    }
                }
                (c == ',' || c == '.') -> {
                    if (!sepSeen) {
                        sepSeen = true
                        if (sb.isEmpty()) sb.append('0') // ",5" -> "0,5"
                        sb.append(',')
                    }
                }
                // vsi ostali znaki se tiho zavržejo
            }
        }
        return sb.toString()
    }
}
