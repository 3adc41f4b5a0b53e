/*
 * Runs CasinoState over real CasinoDatabase objects on the Robolectric context. A state built on a
 * new repository reloads what an earlier state wrote. The tests cover settled rounds, restarts
 * after bankruptcy, rank achievements, the one-time import of the preference profile, the onWrite
 * callback and the cloud upload that callback can trigger.
 */
package com.prirebex.casino.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.prirebex.casino.R
import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.GameType
import com.prirebex.casino.core.Money
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CasinoRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Each call opens a new database object.
     */
    private fun repo() = CasinoRepository(CasinoDatabase(context))

    @Test
    fun settledRoundsSurviveANewStateOverANewDatabaseOnTheSameFile() {
        val first = CasinoState(repo())
        // placeBet takes the stake and settle books its return. 1_000 in and 3_000 back is a 3×
        // round with a net win of 2_000; 500 in and 0 back is a plain loss.
        first.placeBet(1_000); first.settle(GameType.SLOTS, 1_000, 3_000, "a")
        first.placeBet(500); first.settle(GameType.KENO, 500, 0, "b")

        val again = CasinoState(repo())
        // Start + 2_000 − 500 = start + 1_500. biggestWin is the net 2_000, not the 3_000
        // returned.
        assertEquals(Money.START_BALANCE + 1_500, again.balance)
        assertEquals(listOf(1_500L, 2L, 3_000L, 2_000L), listOf(again.totalWagered, again.betCount, again.totalReturned, again.biggestWin))
        assertEquals(3.0, again.biggestMultiplier, 0.0)
        // History comes back newest first.
        assertEquals(listOf(GameType.KENO to "b", GameType.SLOTS to "a"), again.history.map { it.game to it.details })
        assertEquals(3.0, again.history[1].multiplier, 0.0)
    }

    @Test
    fun restartWritesABankruptcyAndStartsAnEmptyHistory() {
        val repo = repo()
        val state = CasinoState(repo)
        state.placeBet(150_000); state.settle(GameType.PLINKO, 150_000, 0)
        Thread.sleep(5) // the new run starts after the last bet
        state.restart()

        // happenedAt is zeroed so the row can be compared without depending on the clock.
        assertEquals(listOf(BankruptcyRow(150_000, 1, 0, 0)), repo.bankruptcies(state.playerId).map { it.copy(happenedAt = 0) })
        val again = CasinoState(repo())
        assertTrue(again.history.isEmpty())
        assertEquals(listOf(Money.START_BALANCE, 0L, 1L), listOf(again.balance, again.totalWagered, again.bankruptcies.toLong()))
        // A restart clears the wager and the best rank but keeps the bankruptcy count.
        assertEquals(0, again.bestRankIndex)
    }

    @Test
    fun aPromotionWritesOneAchievementPerRankReached() {
        val repo = repo()
        val state = CasinoState(repo)
        state.placeBet(250_000) // 2.500: Iron 1 and Iron 2 at once
        state.placeBet(100_000) // 3.500: no new rank
        val rows = repo.achievements(state.playerId)
        // Both rows carry the wager at which they were reached, 250_000, and the higher rank comes
        // first.
        assertEquals(listOf("Iron" to 2, "Iron" to 1), rows.map { it.tier to it.level })
        assertEquals(listOf(250_000L, 250_000L), rows.map { it.wagerAt })
    }

    @Test
    fun aLegacyProfileIsImportedOnce() {
        val prefs = context.getSharedPreferences("lucky_vault", 0)
        prefs.edit().putLong("balance", 123_456).putLong("totalWagered", 500_000).putInt("bankruptcies", 2).commit()
        val state = CasinoState(repo(), prefs)
        // 500_000 cents wagered, that is 5.000,00, falls in Iron 3.
        assertEquals(listOf(123_456L, 500_000L, 2L), listOf(state.balance, state.totalWagered, state.bankruptcies.toLong()))
        assertEquals("Iron 3", state.rank?.name)

        prefs.edit().putLong("balance", 999).commit()
        // A second state on the same data ignores the changed preference, so the profile is
        // imported once and not read again.
        assertEquals(123_456L, CasinoState(repo(), prefs).balance)
    }

    @Test
    fun everyWriteCallsOnWrite() {
        val repo = repo()
        var writes = 0
        repo.onWrite = { writes++ }
        val state = CasinoState(repo) // the new player
        state.placeBet(100_000)       // achievement, player
        state.settle(GameType.ROULETTE, 100_000, 0) // bet, player
        state.restart()               // bankruptcy, player
        // 1 for the new player plus 2 for each of the three calls gives 7, as the call comments
        // tally.
        assertEquals(7, writes)
    }

    @Test
    fun cloudSyncPostsTheStoredBalanceToTheSyncAddress() {
        val url = URL(context.getString(R.string.sync_url))
        val bodies = LinkedBlockingQueue<String>()
        // A local HTTP server listens on the host, port and path taken from sync_url. It queues
        // each request body and answers 204 with no body.
        val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)
        server.createContext(url.path) { ex ->
            bodies.add(ex.requestBody.readBytes().decodeToString()); ex.sendResponseHeaders(204, -1); ex.close()
        }
        server.start()
        try {
            val db = CasinoDatabase(context)
            val sync = CloudSync(context, db)
            val repo = CasinoRepository(db).also { r -> r.onWrite = { sync.requestSync() } }
            CasinoState(repo).placeBet(2_000)
            var balance = 0L
            // Earlier uploads can still carry the start balance, so bodies are read until one
            // shows the balance after the 2_000 stake. Ten seconds without a request end the loop,
            // and the assertion below then fails.
            while (balance != Money.START_BALANCE - 2_000) {
                val body = bodies.poll(10, TimeUnit.SECONDS) ?: break
                // Each body is a JSON array whose first object holds the balance.
                balance = JSONArray(body).getJSONObject(0).getLong("balance")
            }
            assertEquals(Money.START_BALANCE - 2_000, balance)
        } finally {
            server.stop(0)
        }
    }
}
