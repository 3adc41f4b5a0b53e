/*
 * Hosts the whole casino UI: it builds one engine per game, tracks the current screen and swaps
 * screens with a direction-aware slide and fade. Every screen reads the shared CasinoState, and
 * game screens also get their engine plus callbacks to home and to VIP. VIP remembers where it was
 * opened from, and both its exit callback and system back return there.
 */
package com.prirebex.casino.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.data.CasinoRepository
import com.prirebex.casino.games.blackjack.BlackjackEngine
import com.prirebex.casino.games.blackjack.BlackjackScreen
import com.prirebex.casino.games.keno.KenoEngine
import com.prirebex.casino.games.keno.KenoScreen
import com.prirebex.casino.games.plinko.PlinkoEngine
import com.prirebex.casino.games.plinko.PlinkoScreen
import com.prirebex.casino.games.roulette.RouletteEngine
import com.prirebex.casino.games.roulette.RouletteScreen
import com.prirebex.casino.games.slots.SlotsEngine
import com.prirebex.casino.games.slots.SlotsScreen
import com.prirebex.casino.ui.theme.CasinoColors

/**
 * Root composable — owns the game engines and the screen navigation with a simple
 * animated horizontal slide between menu, games and VIP screens.
 */
@Composable
fun CasinoApp(casino: CasinoState, repo: CasinoRepository) {
    // The engines share this composition-bound scope, so anything launched in it is cancelled when
    // CasinoApp leaves the composition.
    val scope = rememberCoroutineScope()
    // remember keeps each engine across recompositions and screen switches, but unlike the
    // rememberSaveable state below, the engines are rebuilt if the activity is recreated.
    val plinko = remember { PlinkoEngine(casino, scope) }
    val blackjack = remember { BlackjackEngine(casino, scope) }
    val roulette = remember { RouletteEngine(casino, scope) }
    val keno = remember { KenoEngine(casino, scope) }
    val slots = remember { SlotsEngine(casino, scope) }

    var screen by rememberSaveable { mutableStateOf(Screen.HOME) }
    var vipReturn by rememberSaveable { mutableStateOf(Screen.HOME) }

    // Skipping the update when already on VIP keeps a repeat call from setting vipReturn to VIP
    // itself, which would trap back navigation there.
    val open: (Screen) -> Unit = { target ->
        if (target == Screen.VIP && screen != Screen.VIP) vipReturn = screen
        screen = target
    }
    // Disabled on HOME so the system handles back there; HOME → PLINKO → VIP sets vipReturn to
    // PLINKO, so back goes VIP → PLINKO → HOME.
    BackHandler(enabled = screen != Screen.HOME) {
        screen = if (screen == Screen.VIP) vipReturn else Screen.HOME
    }

    Box(
        modifier = Modifier.fillMaxSize().background(CasinoColors.bg),
    ) {
        Box(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            // Enum order sets the direction: moving to a later screen gives dir 1, so in a 1080 px
            // wide container the new screen enters from 270 px right as the old leaves 270 px
            // left.
            AnimatedContent(
                targetState = screen,
                transitionSpec = {
                    val dir = if (targetState.ordinal > initialState.ordinal) 1 else -1
                    (slideInHorizontally(tween(320)) { it * dir / 4 } +
                        fadeIn(tween(260))) togetherWith
                        (slideOutHorizontally(tween(320)) { -it * dir / 4 } +
                            fadeOut(tween(200)))
                },
                label = "screens",
            ) { s ->
                when (s) {
                    // HomeScreen gets open directly, so choosing VIP from home records HOME as the
                    // return target.
                    Screen.HOME -> HomeScreen(casino, open)
                    Screen.PLINKO -> PlinkoScreen(casino, plinko, { screen = Screen.HOME }, { open(Screen.VIP) })
                    Screen.BLACKJACK -> BlackjackScreen(casino, blackjack, { screen = Screen.HOME }, { open(Screen.VIP) })
                    Screen.ROULETTE -> RouletteScreen(casino, roulette, { screen = Screen.HOME }, { open(Screen.VIP) })
                    Screen.KENO -> KenoScreen(casino, keno, { screen = Screen.HOME }, { open(Screen.VIP) })
                    Screen.SLOTS -> SlotsScreen(casino, slots, { screen = Screen.HOME }, { open(Screen.VIP) })
                    Screen.VIP -> VipScreen(casino, repo) { screen = vipReturn }
                }
            }
        }

        // Global overlays, drawn outside the safe-drawing inset padding.
        RankUpOverlay(casino)
        // Drawn last in this Box, so it stacks above both the screens and RankUpOverlay.
        BankruptOverlay(casino)
    }
}
