/*
 * Stops auto play when the owning composition effect is disposed.
 */
package com.prirebex.casino.games.keno

import androidx.compose.runtime.DisposableEffectResult

/** Ob odstranitvi učinka ustavi avtomatsko igro. */
class AutoStopOnDispose(private val engine: KenoEngine) : DisposableEffectResult {
    override fun dispose() = engine.stopAuto()
}
