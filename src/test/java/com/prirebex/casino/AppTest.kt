/*
 * Checks the lobby of a fresh install and that every lobby card leads to its own screen and back.
 * For each pair, tapping the card must show the paired text and hide the lobby's "Statistika"
 * heading. The back press must then bring that heading back before the next card is tried.
 */
package com.prirebex.casino

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppTest {
    /**
     * Order 0 makes the reset run before the order 1 rule launches MainActivity.
     */
    @get:Rule(order = 0) val fresh = FreshInstall()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun lobbyShowsBalanceGamesAndStatsAndEveryCardOpensItsGameUntilBack() {
        listOf("LUCKY", "VAULT", "10.000,00", "Brez ranka", "Skupni wager", "Število stav", "Povprečna stava", "Neto dobiček")
            .forEach { rule.onNodeWithText(it).assertExists() }
        listOf("Plinko" to "Spusti kroglico", "Blackjack" to "Gioca ancora", "Ruleta" to "Razveljavi",
            "Keno" to "Naključno", "Sloti" to "LUCKY 7", "Tvoj VIP napredek" to "Rangi").forEach { (card, shown) ->
            rule.tap(card)
            rule.onAllNodesWithText(shown, substring = true).onFirst().assertExists()
            rule.onNodeWithText("Statistika").assertDoesNotExist()
            rule.back()
            rule.onNodeWithText("Statistika").assertExists()
        }
    }
}
