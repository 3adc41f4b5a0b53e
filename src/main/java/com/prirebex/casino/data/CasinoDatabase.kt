/*
 * Keeps all casino data in one SQLite file through SQLiteOpenHelper. Foreign keys are switched on
 * for every connection. On first creation the SCHEMA statements run in list order, then the game
 * and vip_rank tables are filled from GameType and Ranks inside one transaction. An upgrade drops
 * every table, children first, and rebuilds from scratch, so all player data is lost. The table
 * names and DDL live in the companion object so that creation, seeding and dropping share the same
 * constants.
 */
package com.prirebex.casino.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.prirebex.casino.core.GameType
import com.prirebex.casino.core.Ranks

/**
 * Single SQLite database for all casino persistence: players, their bets,
 * the static game catalogue, the VIP rank ladder, and bankruptcies.
 */
class CasinoDatabase(context: Context) : SQLiteOpenHelper(

    context.applicationContext, NAME, null, VERSION,
) {
    override fun onConfigure(db: SQLiteDatabase) {
        // SQLite leaves foreign keys off on each new connection, and onConfigure runs on every
        // open before onCreate or onUpgrade. Without this line the REFERENCES checks and the ON
        // DELETE CASCADE clauses would not apply, so deleting a player would leave its bets,
        // achievements and bankruptcies behind.
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Each list entry is passed to execSQL on its own, so every entry must hold exactly one
        // SQL statement.
        for (ddl in SCHEMA) db.execSQL(ddl)
        // Seeding happens only here, so the lookup rows are written when the file is first created
        // and again after an upgrade rebuilds it.
        seed(db)
    }

    /**
     * SQLiteOpenHelper calls this only when VERSION is higher than the version stored in the file.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // No migration: every table is dropped and recreated.
        for (t in DROP) db.execSQL(t)
        onCreate(db)
    }

    /** Populate the static lookup tables from code-owned constants. */
    private fun seed(db: SQLiteDatabase) {
        // Both lookup tables are filled in one transaction. If any insertOrThrow throws, for
        // example on a duplicate game code or a rank level outside 1 to 5,
        // setTransactionSuccessful is skipped and endTransaction rolls back every seeded row.
        db.beginTransaction()
        try {
            for (g in GameType.entries) {
                db.insertOrThrow(T_GAME, null, ContentValues().apply {
                    // This id becomes the value that bet.game_id refers to, so GameType ids must
                    // be distinct.
                    put("id", g.id)
                    put("code", g.code)
                    put("name", g.title)
                    put("description", g.description)
                    put("max_multiplier", g.maxMultiplier)
                })
            }
            for (r in Ranks.all) {
                db.insertOrThrow(T_RANK, null, ContentValues().apply {
                    // The rank index is stored as vip_rank.id, which player.best_rank_id,
                    // rank_achievement.rank_id and bankruptcy.rank_id all refer to. Each threshold
                    // must also be unique, or the UNIQUE constraint fails the insert.
                    put("id", r.index)
                    put("tier", r.tier.title)
                    put("level", r.level)
                    put("threshold", r.threshold)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        const val NAME = "lucky_vault.db"
        /**
         * SQLiteOpenHelper records this number in the file. Raising it triggers onUpgrade and
         * wipes all data.
         */
        const val VERSION = 1

        // Table names.
        const val T_GAME = "game"
        const val T_RANK = "vip_rank"
        const val T_PLAYER = "player"
        const val T_BET = "bet"
        const val T_ACHIEVEMENT = "rank_achievement"
        const val T_BANKRUPTCY = "bankruptcy"

        /**
         * The order here is parents before children, the reverse of DROP.
         */
        val TABLES = listOf(T_GAME, T_RANK, T_PLAYER, T_BET, T_ACHIEVEMENT, T_BANKRUPTCY)

        /** Child-before-parent, so foreign keys are always valid on upgrade. */
        private val DROP = listOf(T_BANKRUPTCY, T_ACHIEVEMENT, T_BET, T_PLAYER, T_RANK, T_GAME)
            .map { "DROP TABLE IF EXISTS $it" }

        /**
         * Statements run in this order, so each CREATE INDEX must come after the table it indexes.
         */
        val SCHEMA = listOf(

            // Static game catalogue.
            """
            CREATE TABLE $T_GAME (
                id             INTEGER PRIMARY KEY,
                code           TEXT    NOT NULL UNIQUE,
                name           TEXT    NOT NULL,
                description    TEXT    NOT NULL,
                max_multiplier REAL    NOT NULL
            )
            """,

            // Static VIP rank ladder.
            """
            CREATE TABLE $T_RANK (
                id        INTEGER PRIMARY KEY,
                tier      TEXT    NOT NULL,
                level     INTEGER NOT NULL CHECK (level BETWEEN 1 AND 5),
                threshold INTEGER NOT NULL UNIQUE
            )
            """,

            """
            CREATE TABLE $T_PLAYER (
                id                 INTEGER PRIMARY KEY AUTOINCREMENT,
                name               TEXT    NOT NULL,
                balance            INTEGER NOT NULL CHECK (balance >= 0),
                total_wagered      INTEGER NOT NULL DEFAULT 0,
                bet_count          INTEGER NOT NULL DEFAULT 0,
                total_returned     INTEGER NOT NULL DEFAULT 0,
                biggest_win        INTEGER NOT NULL DEFAULT 0,
                biggest_multiplier REAL    NOT NULL DEFAULT 0,
                best_rank_id       INTEGER REFERENCES $T_RANK(id),
                best_wager         INTEGER NOT NULL DEFAULT 0,
                bankruptcies       INTEGER NOT NULL DEFAULT 0,
                run_started_at     INTEGER NOT NULL,
                created_at         INTEGER NOT NULL
            )
            """,

            """
            CREATE TABLE $T_BET (
                id         INTEGER PRIMARY KEY AUTOINCREMENT,
                player_id  INTEGER NOT NULL REFERENCES $T_PLAYER(id) ON DELETE CASCADE,
                game_id    INTEGER NOT NULL REFERENCES $T_GAME(id),
                amount     INTEGER NOT NULL CHECK (amount >= 0),
                payout     INTEGER NOT NULL CHECK (payout >= 0),
                multiplier REAL    NOT NULL,
                details    TEXT,
                created_at INTEGER NOT NULL
            )
            """,
            "CREATE INDEX idx_bet_player_time ON bet(player_id, created_at)",
            "CREATE INDEX idx_bet_game ON bet(game_id)",

            // Rank-promotion history.
            """
            CREATE TABLE $T_ACHIEVEMENT (
                id          INTEGER PRIMARY KEY AUTOINCREMENT,
                player_id   INTEGER NOT NULL REFERENCES player(id) ON DELETE CASCADE,
                rank_id     INTEGER NOT NULL REFERENCES $T_RANK(id),
                wager_at    INTEGER NOT NULL,
                achieved_at INTEGER NOT NULL
            )
            """,

            // Past bankruptcies.
            """
            CREATE TABLE $T_BANKRUPTCY (
                id           INTEGER PRIMARY KEY AUTOINCREMENT,
                player_id    INTEGER NOT NULL REFERENCES player(id) ON DELETE CASCADE,
                lost_wager   INTEGER NOT NULL,
                lost_bets    INTEGER NOT NULL,
                rank_id      INTEGER REFERENCES $T_RANK(id),
                happened_at  INTEGER NOT NULL
            )
            """,
        )
    }
}
