/*
 * Drives the real MainActivity under Robolectric through a small text command language and saves
 * what the screen shows. run waits for idle and prints the semantics tree. It then passes each
 * ";"-separated entry of app.script to act. When app.interactive is "true" it also reads stdin
 * lines until input ends or quit arrives. shot and act share only the compose rule, so each action
 * sees the screen the previous one left.
 */
package com.prirebex.casino

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app on the Robolectric host as Android starts it (MainActivity). Not matched by
 * surefire's default includes, so the test run skips it. Actions, from -Dapp.script="a;b;c" or one
 * per line on stdin with -Dapp.interactive=true:
 * click:TEXT (a text or a content description)  type:TEXT (into the bet field)  wait:MS  back  tree
 * shot[:NAME]  quit
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Draws the decor view into an ARGB bitmap inside runOnIdle, so pending composition and layout
     * settle before the picture is taken. It then writes the bitmap as PNG under the app.out
     * directory, "target" by default, overwriting a file of the same name.
     */
    private fun shot(name: String) {
        val bmp = rule.runOnIdle {
            val v = rule.activity.window.decorView
            Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        }
        val f = File(System.getProperty("app.out", "target"), "$name.png")
        f.parentFile.mkdirs()
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${f.absolutePath}")
    }

    /**
     * Splits at the first colon only, so "shot:a:b" names the file "a:b"; a missing argument
     * becomes "". Returns false only for quit. Any exception is printed and swallowed, so one
     * failing action does not end the session.
     */
    private fun act(cmd: String): Boolean {
        val (verb, arg) = cmd.trim().split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        try {
            when (verb) {
                "" -> {}
                "click" -> rule.onAllNodes(hasText(arg) or hasContentDescription(arg)).onFirst()
                    .apply { runCatching { performScrollTo() } }.performClick()
                "type" -> rule.onNode(hasSetTextAction()).performTextReplacement(arg)
                "wait" -> rule.mainClock.advanceTimeBy(arg.toLong())
                "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                "tree" -> println(rule.onRoot().printToString())
                "shot" -> shot(arg.ifEmpty { "app" })
                "quit" -> return false
                else -> println("unknown action: $cmd")
            }
        } catch (e: Throwable) {
            println("action failed: $cmd: $e")
        }
        return true
    }

    @Test
    fun run() {
        rule.waitForIdle()
        println(rule.onRoot().printToString())
        // An unset script splits into a single empty entry, which the "" branch ignores.
        System.getProperty("app.script", "").split(";").forEach { act(it) }
        if (System.getProperty("app.interactive") == "true") {
            println("> actions: click:TEXT type:TEXT wait:MS back tree shot[:NAME] quit")
            while (true) {
                val line = readlnOrNull() ?: break
                if (!act(line)) break
                println(rule.onRoot().printToString())
                // In interactive mode each handled line reprints the tree and refreshes app.png,
                // so the file always shows the latest screen.
                shot("app")
            }
        }
        shot("app")
        println(rule.onRoot().printToString())
    }
}
