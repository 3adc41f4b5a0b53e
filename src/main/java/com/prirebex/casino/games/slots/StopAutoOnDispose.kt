/*
 * Stops the engine's auto spin when the Compose effect holding it is disposed.
 */
package com.prirebex.casino.games.slots

import androidx.compose.runtime.DisposableEffectResult

/** Zaustavi avtomatsko vrtenje, ko se zaslon zapre. */
internal class StopAutoOnDispose(private val engine: SlotsEngine) : DisposableEffectResult {
    override fun dispose() = engine.stopAuto()
}
