/*
 * Round lifecycle: idle board, balls being revealed, result shown.
 */
package com.prirebex.casino.games.keno

enum class KenoPhase { IDLE, DRAWING, DONE }
