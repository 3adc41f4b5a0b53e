/*
 * Helpers shared by the UI tests: a rule that resets stored state before launch, tap, back and
 * typing shortcuts on the compose rule, and direct reads of the repository behind the app. The
 * repository accessors call MainActivity.repository with the application context, so tests can
 * check stored bets and balances without going through the screens.
 */
package com.prirebex.casino

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * A fresh install before MainActivity starts: the process-wide repository that an earlier test
 * built is dropped, and [legacy] is written as the preferences an older build kept.
 */
class FreshInstall(private val legacy: Map<String, Long> = emptyMap()) : ExternalResource() {
    // commit writes synchronously, so the legacy values are stored before the later-ordered
    // compose rule starts the activity.
    override fun before() {
        // set with a null receiver treats "repo" as a static field; isAccessible lets it be
        // written whatever its visibility.
        MainActivity::class.java.getDeclaredField("repo").apply { isAccessible = true }.set(null, null)
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("lucky_vault", 0).edit()
        legacy.forEach { (k, v) -> prefs.putLong(k, v) }
        prefs.commit()
    }
}

/**
 * Matches a text or a content description and clicks the first match. A failed scroll is ignored,
 * because nodes outside a scrollable container cannot be scrolled to.
 */
fun AppRule.tap(text: String) =
    onAllNodes(hasText(text) or hasContentDescription(text)).onFirst().apply { runCatching { performScrollTo() } }.performClick()

fun AppRule.back() = runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

fun AppRule.typeBet(text: String) = onNode(hasSetTextAction()).performTextReplacement(text)

/** The top bar's rank badge: the one clickable without a text or a description. */
fun AppRule.tapRankBadge() = onNode(hasClickAction() and SemanticsMatcher("no label") {
    // Editable text is excluded too, so an unlabelled input cannot match. onNode fails unless
    // exactly one node passes.
    SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config &&
        SemanticsProperties.EditableText !in it.config
}).performClick()

/**
 * Joins every text fragment of the node; reading the Text key fails when the node has none.
 */
fun SemanticsNodeInteraction.text(): String =
    fetchSemanticsNode().config[SemanticsProperties.Text].joinToString("") { it.text }

val AppRule.repo get() = MainActivity.repository(ApplicationProvider.getApplicationContext())
val AppRule.player get() = repo.loadOrCreatePlayer(null)
/**
 * Reads up to 1000 of the player's bets from time 0 onward.
 */
val AppRule.bets get() = repo.betsSinceBlocking(player.id, 0, 1000)
