/*
 * Pushes the stored player rows to the cloud sync server as a JSON array. requestSync returns at
 * once; the push runs on one background thread, and requests that come while a push is queued
 * fold into it. A push that fails is dropped: the next write requests another.
 */
package com.prirebex.casino.data

import android.content.Context
import android.database.Cursor
import com.prirebex.casino.R
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class CloudSync(context: Context, private val db: CasinoDatabase) {

    private val url = context.getString(R.string.sync_url)
    private val queued = AtomicBoolean(false)
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "cloud-sync").apply { isDaemon = true } }

    fun requestSync() {
        if (queued.compareAndSet(false, true)) worker.execute {
            queued.set(false)
            runCatching { push() }
        }
    }

    private fun push() {
        val players = JSONArray()
        db.readableDatabase.rawQuery("SELECT * FROM ${CasinoDatabase.T_PLAYER}", null).use { c ->
            while (c.moveToNext()) players.put(JSONObject().apply {
                for (i in 0 until c.columnCount) put(c.getColumnName(i), when (c.getType(i)) {
                    Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                    Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                    Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                    else -> c.getString(i)
                })
            })
        }
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(players.toString().toByteArray()) }
            conn.responseCode // sends the request and waits for the answer
        } finally {
            conn.disconnect()
        }
    }
}
