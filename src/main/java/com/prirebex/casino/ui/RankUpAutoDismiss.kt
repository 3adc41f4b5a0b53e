/*
 * Clears a rank-up after four seconds, unless a different rank-up has replaced it in the meantime.
 */
package com.prirebex.casino.ui

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Rank
import kotlinx.coroutines.delay

private suspend fun rankUpAutoDismiss(casino: CasinoState, r: Rank) { delay(4000); if (casino.rankUp == r) casino.rankUp = null }
