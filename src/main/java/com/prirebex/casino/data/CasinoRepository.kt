/*
 * Reads and writes the player, their bets, rank achievements and bankruptcies in CasinoDatabase.
 * Every call runs on the calling thread, and every write ends by running onWrite, which
 * MainActivity points at a cloud sync request.
 */
package com.prirebex.casino.data

import android.content.ContentValues
import android.content.SharedPreferences
import android.database.Cursor
import com.prirebex.casino.core.GameType
import com.prirebex.casino.core.Money

/**
 * Keeps no state beyond db and onWrite: every read runs a fresh query and every write goes
 * straight to the database, so nothing here needs to be invalidated after a write.
 */
class CasinoRepository(private val db: CasinoDatabase) {

    /** Runs after every write. */
    var onWrite: (() -> Unit)? = null

    /**
     * Inserts one row and returns its new row id. insertOrThrow raises SQLException instead of
     * returning -1, so onWrite runs only after a row was stored, and a failed insert reaches the
     * caller.
     */
    private fun write(table: String, values: ContentValues): Long =
        db.writableDatabase.insertOrThrow(table, null, values).also { onWrite?.invoke() }

    /**
     * The stored player, or a new one. A new player starts from the profile that an older build
     * kept in [legacyPrefs] (keys named like PlayerRow's fields), if there is one, else with
     * Money.START_BALANCE.
     */
    fun loadOrCreatePlayer(legacyPrefs: SharedPreferences?): PlayerRow {
        // Takes the row with the lowest id, so if several player rows exist the earliest one wins;
        // use closes the cursor even on the early return below.
        db.readableDatabase.rawQuery("SELECT * FROM ${CasinoDatabase.T_PLAYER} ORDER BY id LIMIT 1", null).use {
            if (it.moveToFirst()) return it.toPlayer()
        }
        // One timestamp is the fallback for both runStartedAt and createdAt, so a new player's run
        // starts exactly at its creation.
        val now = System.currentTimeMillis()
        // Legacy prefs count only if they hold a balance key. Otherwise p is null and every field
        // takes its default, e.g. the name Igralec and Money.START_BALANCE. With the key present,
        // a missing name still falls back to Igralec.
        val p = legacyPrefs?.takeIf { it.contains("balance") }
        // id 0 is a placeholder until the insert below. Prefs keep -1 for no best rank, and takeIf
        // turns any negative value into null. biggestMultiplier is read as a Float, so it is
        // widened with only float precision.
        val row = PlayerRow(
            id = 0,
            name = p?.getString("name", null) ?: "Igralec",
            balance = p?.getLong("balance", 0L) ?: Money.START_BALANCE,
            totalWagered = p?.getLong("totalWagered", 0L) ?: 0L,
            betCount = p?.getLong("betCount", 0L) ?: 0L,
            totalReturned = p?.getLong("totalReturned", 0L) ?: 0L,
            biggestWin = p?.getLong("biggestWin", 0L) ?: 0L,
            biggestMultiplier = p?.getFloat("biggestMultiplier", 0f)?.toDouble() ?: 0.0,
            bestRankId = p?.getInt("bestRankId", -1)?.takeIf { it >= 0 },
            bestWager = p?.getLong("bestWager", 0L) ?: 0L,
            bankruptcies = p?.getInt("bankruptcies", 0) ?: 0,
            runStartedAt = p?.getLong("runStartedAt", now) ?: now,
            createdAt = p?.getLong("createdAt", now) ?: now,
        )
        // toValues writes no id column, so the id comes from the insert. The returned copy carries
        // it, and savePlayer later matches on it.
        return row.copy(id = write(CasinoDatabase.T_PLAYER, row.toValues()))
    }

    fun savePlayer(player: PlayerRow) {
        // Overwrites every column except id of the row with player.id. The count of updated rows
        // is ignored, so with no matching row nothing changes, yet onWrite still runs.
        db.writableDatabase.update(CasinoDatabase.T_PLAYER, player.toValues(), "id = ?", arrayOf("${player.id}"))
        onWrite?.invoke()
    }

    fun insertBet(playerId: Long, game: GameType, amount: Long, payout: Long, details: String?, createdAt: Long) {
        write(CasinoDatabase.T_BET, ContentValues().apply {
            put("player_id", playerId)
            put("game_id", game.id)
            put("amount", amount)
            put("payout", payout)
            // multiplier is payout over amount, e.g. amount 200 and payout 500 store 2.5. An
            // amount of zero or less stores 0.0 rather than an infinite or NaN value.
            put("multiplier", if (amount > 0) payout.toDouble() / amount else 0.0)
            // A null details is stored as SQL NULL, which betsSinceBlocking reads back as null.
            put("details", details)
            put("created_at", createdAt)
        })
    }

    /** The player's bets created at or after [since], newest first, at most [limit]. */
    fun betsSinceBlocking(playerId: Long, since: Long, limit: Int): List<BetRow> =
        db.readableDatabase.rawQuery(
            "SELECT id, game_id, amount, payout, multiplier, details, created_at FROM ${CasinoDatabase.T_BET} " +
                "WHERE player_id = ? AND created_at >= ? ORDER BY created_at DESC, id DESC LIMIT ?",
            arrayOf("$playerId", "$since", "$limit"),
        ).use { c ->
            buildList {
                while (c.moveToNext()) {
                    // Rows whose game_id matches no GameType are skipped after the LIMIT is
                    // applied, so the list can be shorter than limit even when more bets exist.
                    val game = GameType.byId(c.getInt(1)) ?: continue
                    add(BetRow(c.getLong(0), game, c.getLong(2), c.getLong(3), c.getDouble(4),
                        if (c.isNull(5)) null else c.getString(5), c.getLong(6)))
                }
            }
        }

    /**
     * achievements() reads these rows through an inner join on vip_rank, so a row whose rankId has
     * no rank there is stored but never listed.
     */
    fun insertAchievement(playerId: Long, rankId: Int, wagerAt: Long, achievedAt: Long) {
        write(CasinoDatabase.T_ACHIEVEMENT, ContentValues().apply {
            put("player_id", playerId)
            put("rank_id", rankId)
            put("wager_at", wagerAt)
            put("achieved_at", achievedAt)
        })
    }

    fun insertBankruptcy(playerId: Long, lostWager: Long, lostBets: Long, rankId: Int?, happenedAt: Long) {
        write(CasinoDatabase.T_BANKRUPTCY, ContentValues().apply {
            put("player_id", playerId)
            put("lost_wager", lostWager)
            put("lost_bets", lostBets)
            // A null rankId is stored as SQL NULL; bankruptcies() checks isNull and maps it back
            // to null.
            put("rank_id", rankId)
            put("happened_at", happenedAt)
        })
    }

    /** Ranks the player reached, newest first, with tier and level from vip_rank. */
    fun achievements(playerId: Long): List<AchievementRow> =
        db.readableDatabase.rawQuery(
            "SELECT a.rank_id, r.tier, r.level, a.wager_at, a.achieved_at FROM ${CasinoDatabase.T_ACHIEVEMENT} a " +
                "JOIN ${CasinoDatabase.T_RANK} r ON r.id = a.rank_id WHERE a.player_id = ? ORDER BY a.achieved_at DESC, a.id DESC",
            arrayOf("$playerId"),
        ).use { c ->
            buildList { while (c.moveToNext()) add(AchievementRow(c.getInt(0), c.getString(1), c.getInt(2), c.getLong(3), c.getLong(4))) }
        }

    /** The player's past bankruptcies, newest first. */
    fun bankruptcies(playerId: Long): List<BankruptcyRow> =
        db.readableDatabase.rawQuery(
            "SELECT lost_wager, lost_bets, rank_id, happened_at FROM ${CasinoDatabase.T_BANKRUPTCY} " +
                "WHERE player_id = ? ORDER BY happened_at DESC, id DESC",
            arrayOf("$playerId"),
        ).use { c ->
            buildList { while (c.moveToNext()) add(BankruptcyRow(c.getLong(0), c.getLong(1), if (c.isNull(2)) null else c.getInt(2), c.getLong(3))) }
        }

    /**
     * Column names must match the ones toPlayer reads. id is left out, so inserts get a fresh id
     * and updates keep the existing one; a null bestRankId becomes SQL NULL.
     */
    private fun PlayerRow.toValues() = ContentValues().apply {
        put("name", name)
        put("balance", balance)
        put("total_wagered", totalWagered)
        put("bet_count", betCount)
        put("total_returned", totalReturned)
        put("biggest_win", biggestWin)
        put("biggest_multiplier", biggestMultiplier)
        put("best_rank_id", bestRankId)
        put("best_wager", bestWager)
        put("bankruptcies", bankruptcies)
        put("run_started_at", runStartedAt)
        put("created_at", createdAt)
    }

    /**
     * Finds columns by name, so it works with SELECT * in any column order; a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private fun Cursor.toPlayer(): PlayerRow {
        fun col(name: String) = getColumnIndexOrThrow(name)
        return PlayerRow(
            id = getLong(col("id")),
            name = getString(col("name")),
            balance = getLong(col("balance")),
            totalWagered = getLong(col("total_wagered")),
            betCount = getLong(col("bet_count")),
            totalReturned = getLong(col("total_returned")),
            biggestWin = getLong(col("biggest_win")),
            biggestMultiplier = getDouble(col("biggest_multiplier")),
            bestRankId = if (isNull(col("best_rank_id"))) null else getInt(col("best_rank_id")),
            bestWager = getLong(col("best_wager")),
            bankruptcies = getInt(col("bankruptcies")),
            runStartedAt = getLong(col("run_started_at")),
            createdAt = getLong(col("created_at")),
        )
    }
}
