/*
 * Keeps the player's balance and lifetime statistics as Compose state, loaded once from the
 * repository's player row and written back after every change. Games call placeBet to take a
 * stake, wrap animated rounds in beginRound and endRound, and call settle to credit the payout and
 * log the round. Bankruptcy is flagged only when no round is pending and the balance is under 100,
 * and restart then opens a new run. history is an in-memory preview of at most 60 newest rounds,
 * while every round is also stored as a bet row.
 */
package com.prirebex.casino.core

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import com.prirebex.casino.data.CasinoRepository
import com.prirebex.casino.data.PlayerRow

/**
 * Stan profilu gracza — jedno miejsce prawdy: pola Compose + SQLite.
 *
 * Każda zmiana (stawka, wypłata, ranga, bankructwo) od razu zapisuje
 * profil gracza przez [CasinoRepository].
 */
class CasinoState(
    private val repo: CasinoRepository,
    legacyPrefs: SharedPreferences? = null,
) {

    private companion object {
        /** Ile granych rund pamiętać w podglądzie historii (pełne archiwum w bazie). */
        const val HISTORY_SIZE = 60
    }

    /** Bieżący profil (id + dane z wiersza). */
    private val player: PlayerRow = repo.loadOrCreatePlayer(legacyPrefs)
    /** Start aktualnego "życia" w kasynie (restart ustawia go na nowo). */
    private var runStartedAt: Long = player.runStartedAt

    var balance by mutableLongStateOf(player.balance); private set
    var totalWagered by mutableLongStateOf(player.totalWagered); private set
    var betCount by mutableLongStateOf(player.betCount); private set
    var totalReturned by mutableLongStateOf(player.totalReturned); private set
    var biggestWin by mutableLongStateOf(player.biggestWin); private set
    var biggestMultiplier by mutableDoubleStateOf(player.biggestMultiplier); private set
    var bankruptcies by mutableIntStateOf(player.bankruptcies); private set

    /**
     * A value of -1 means no rank has ever been reached; save turns it back into null.
     */
    var bestRankIndex by mutableIntStateOf(player.bestRankId ?: -1); private set
    var bestWager by mutableLongStateOf(player.bestWager); private set

    /** Ile rund jest teraz "w powietrzu" (np. automat się kręci) — wtedy nie ogłasza się bankructwa. */
    var pendingRounds by mutableIntStateOf(0); private set

    /** Saldo spadło poniżej minimalnej stawki i żadna runda nie trwa; dalsza gra wymaga restartu. */
    var bankrupt by mutableStateOf(false); private set

    /** Niewidziany awans, do pokazania w dużym popupie (null = brak oczekującego). */
    var rankUp: Rank? by mutableStateOf(null)

    /** Rośnie z każdym zapisem danych gracza. */
    var dataVersion by mutableIntStateOf(0); private set

    /** Ostatnie rundy (najnowsze z przodu), tylko do podglądu; pełne archiwum siedzi w tabeli `bets`. */
    val history = mutableStateListOf<BetRecord>()
    /** Lokalne id wpisów historii dodanych w tym uruchomieniu: ujemne, malejące. */
    private var nextLocalId = -1L

    init {
        // Podgląd historii bieżącego "życia", wczytany z bazy.
        repo.betsSinceBlocking(player.id, runStartedAt, HISTORY_SIZE).forEach {
            history.add(BetRecord(it.id, it.game, it.amount, it.payout, it.createdAt, it.details))
        }
        // No round can be pending yet, so the flag is set directly instead of going through
        // checkBankrupt.
        if (balance < Money.MIN_BET) bankrupt = true
    }

    val playerId: Long get() = player.id
    val rank: Rank? get() = Ranks.rankFor(totalWagered)
    val nextRank: Rank? get() = Ranks.nextRank(totalWagered)
    val rankProgress: Float get() = Ranks.progress(totalWagered)
    val averageBet: Long get() = if (betCount == 0L) 0 else totalWagered / betCount
    val netProfit: Long get() = totalReturned - totalWagered

    fun canBet(amount: Long): Boolean =
        !bankrupt && amount >= Money.MIN_BET && amount <= balance

    /**
     * Pobiera zakład. Nowa runda wymaga pełnego minimum; dalsza stawka (newBet = false)
     * przechodzi z dowolną kwotą większą od 0 i nie liczy się jako nowy zakład.
     */
    fun placeBet(amount: Long, newBet: Boolean = true): Boolean {
        if (bankrupt || amount <= 0 || amount > balance) return false
        if (newBet && amount < Money.MIN_BET) return false
        // Rank indexes are taken before and after the stake to spot a promotion; -1 stands for no
        // rank.
        val before = rank?.index ?: -1
        balance -= amount
        totalWagered += amount
        if (newBet) betCount++
        if (totalWagered > bestWager) bestWager = totalWagered
        val after = rank
        if (after != null && after.index > before) {
            rankUp = after
            if (after.index > bestRankIndex) bestRankIndex = after.index
            // Sięgnięte progi = kolekcja osiągnięć (historia z bazy).
            for (r in before + 1..after.index) {
                repo.insertAchievement(player.id, r, totalWagered, System.currentTimeMillis())
            }
        }
        save()
        return true
    }

    fun beginRound() { pendingRounds++ }

    fun endRound() {
        // The clamp keeps an extra endRound call from pushing the count below zero.
        pendingRounds = (pendingRounds - 1).coerceAtLeast(0)
        checkBankrupt()
    }

    /** Rozlicza zakład (payout ≤ 0 = przegrana) i dopisuje rundę do historii oraz bazy. */
    fun settle(game: GameType, bet: Long, payout: Long, details: String? = null) {
        if (payout > 0) {
            balance += payout
            totalReturned += payout
            // net can be negative when the payout is below the bet, but biggestWin only ever
            // grows; bet 1000 with payout 3000 gives 2000.
            val net = payout - bet
            if (net > biggestWin) biggestWin = net
            if (bet > 0) {
                val mult = payout.toDouble() / bet
                if (mult > biggestMultiplier) biggestMultiplier = mult
            }
        }
        val now = System.currentTimeMillis()
        // Local ids run -1, -2, … so they never clash with positive database ids.
        history.add(0, BetRecord(nextLocalId--, game, bet, payout, now, details))
        // The newest rounds are at index 0, so trimming from the end drops the oldest.
        while (history.size > HISTORY_SIZE) history.removeAt(history.lastIndex)
        repo.insertBet(player.id, game, bet, payout, details, now)
        save()
    }

    fun checkBankrupt() {
        if (pendingRounds == 0 && balance < Money.MIN_BET) bankrupt = true
    }

    /**
     * Bankructwo: zapisuje wpis w tabeli bankructw, zeruje statystyki
     * bieżącego "życia" i daje świeże kredyty.
     */
    fun restart() {
        val now = System.currentTimeMillis()
        // The bankruptcy row takes the run's totals before the lines below reset them.
        repo.insertBankruptcy(player.id, totalWagered, betCount, rank?.index, now)
        // bestWager and bestRankIndex are not reset, so they carry over across runs.
        balance = Money.START_BALANCE
        totalWagered = 0
        betCount = 0
        totalReturned = 0
        biggestWin = 0
        biggestMultiplier = 0.0
        bankruptcies++
        runStartedAt = now // nowe "życie" zaczyna się teraz
        // Runs after runStartedAt is moved, which matches what the init reload would show for the
        // new run.
        history.clear()    // podgląd widzi tylko nową sesję
        rankUp = null
        bankrupt = false
        save()
    }

    private fun save() {
        repo.savePlayer(
            player.copy(
                balance = balance,
                totalWagered = totalWagered,
                betCount = betCount,
                totalReturned = totalReturned,
                biggestWin = biggestWin,
                biggestMultiplier = biggestMultiplier,
                bestRankId = bestRankIndex.takeIf { it >= 0 },
                bestWager = bestWager,
                bankruptcies = bankruptcies,
                runStartedAt = runStartedAt,
            )
        )
        // The version goes up after every save so UI code can watch one value to notice any change
        // to player data.
        dataVersion++
    }
}
