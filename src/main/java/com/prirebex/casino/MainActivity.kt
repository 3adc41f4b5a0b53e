/*
 * Builds one repository for the whole process on first use, makes every repository write request a
 * cloud sync, and hands that repository and a fresh CasinoState to the Compose UI. In onCreate the
 * order is: transparent dark system bars, then the repository, then the state, then the content.
 */
package com.prirebex.casino

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.data.CasinoDatabase
import com.prirebex.casino.data.CasinoRepository
import com.prirebex.casino.data.CloudSync
import com.prirebex.casino.ui.CasinoApp
import com.prirebex.casino.ui.theme.CasinoTheme

class MainActivity : ComponentActivity() {

    companion object {
        @Volatile
        private var repo: CasinoRepository? = null

        fun repository(context: Context): CasinoRepository =
            repo ?: synchronized(this) {
                repo ?: run {
                    // Jedno połączenie SQLite + usługa synchronizacji w chmurze na całą appkę.
                    val db = CasinoDatabase(context)
                    val sync = CloudSync(context, db)
                    CasinoRepository(db).also {
                        // Każdy zapis → żądanie synchronizacji z chmurą
                        it.onWrite = { sync.requestSync() }
                        sync.requestSync()
                        // The shared field is assigned only after the write hook is attached and a
                        // first sync is requested, so no caller ever gets a repository without the
                        // hook.
                        repo = it
                    }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        val repository = repository(this)
        // Each onCreate, for example after a rotation, builds a new CasinoState that reloads the
        // player from the shared repository.
        val casinoState = CasinoState(repository, getSharedPreferences("lucky_vault", MODE_PRIVATE))
        setContent {
            CasinoTheme {
                CasinoApp(casinoState, repository)
            }
        }
    }
}
