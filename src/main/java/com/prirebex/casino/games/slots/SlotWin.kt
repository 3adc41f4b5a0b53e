package com.prirebex.casino.games.slots

/** One payline win: which [line] of [SlotMath.LINES], the [symbol], match [length], and
 *  the [multiplier] paid on the stake. */
class SlotWin(val line: Int, val symbol: SlotSymbol, val length: Int, val multiplier: Double)
