/*
 * Decides which bet spots win for a drawn number 0 to 36, and what each returns per unit staked,
 * stake included.
 */
package com.prirebex.casino.games.roulette

/** Zda se sázka vyplácí pro vytaženové číslo. */
fun Spot.covers(n: Int): Boolean = when (this) {
    is Spot.Straight -> n == this.n
    is Spot.Dozen -> { val from = (d - 1) * 12 + 1; n in from..(d * 12) }
    is Spot.Column -> n != 0 && (n - 1) % 3 == (c - 1)
    // Zero is neither red nor black.
    Spot.Red -> n != 0 && Wheel.isRed(n)
    Spot.Black -> n != 0 && !Wheel.isRed(n)
    Spot.Even -> n != 0 && n % 2 == 0
    // Zero fails this test because 0 % 2 is 0.
    Spot.Odd -> n % 2 == 1
    Spot.Low -> n in 1..18
    Spot.High -> n in 19..36
}

fun Spot.returnMultiplier(): Long = when (this) {
    is Spot.Straight -> 36
    is Spot.Dozen, is Spot.Column -> 3
    else -> 2
}
