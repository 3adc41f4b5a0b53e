/*
 * Lets a Compose disposal stop the PlinkoEngine's auto mode, since dispose() just calls
 * engine.stopAuto().
 */
package com.prirebex.casino.games.plinko

import androidx.compose.runtime.DisposableEffectResult

/** Dispose handle that stops the auto runner, mirroring DisposableEffect cleanup. */
class StopAutoOnDispose(private val engine: PlinkoEngine) : DisposableEffectResult {
    override fun dispose() { engine.stopAuto() }
}
