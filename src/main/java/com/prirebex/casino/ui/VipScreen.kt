/*
 * The VIP area, in the lobby's style: the current rank and the progress to the next, the ladder of
 * every rank by tier, the player's records, the ranks reached and the past bankruptcies from the
 * repository (read again whenever casino.dataVersion changes), and the run's recent rounds.
 */
package com.prirebex.casino.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirebex.casino.core.CasinoState
import com.prirebex.casino.core.Money
import com.prirebex.casino.core.Ranks
import com.prirebex.casino.core.Tier
import com.prirebex.casino.data.CasinoRepository
import com.prirebex.casino.ui.components.CasinoTopBar
import com.prirebex.casino.ui.components.RankBadge
import com.prirebex.casino.ui.components.StatTile
import com.prirebex.casino.ui.theme.CasinoColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun VipScreen(casino: CasinoState, repo: CasinoRepository, onBack: () -> Unit) {
    val version = casino.dataVersion
    // Both queries are keyed on dataVersion, so they run again only when it changes, not on every
    // recomposition. They run blocking inside composition.
    val achievements = remember(version) { repo.achievements(casino.playerId) }
    val bankruptcies = remember(version) { repo.bankruptcies(casino.playerId) }
    // One formatter is kept for the screen's lifetime; it formats in the device's default time
    // zone.
    val dates = remember { SimpleDateFormat("d. M. yyyy HH:mm", Locale.GERMANY) }
    fun date(ms: Long) = dates.format(Date(ms))

    Column(Modifier.fillMaxSize()) {
        // The trailing lambda takes the place of the onOpenVip that the roulette screen passes,
        // and it does nothing here.
        CasinoTopBar(casino, "VIP", onBack) {}
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp)) {
            Spacer(Modifier.height(4.dp))
            VipCard(casino, onClick = {})

            Section("Rangi")
            // reached is −1 with no current rank, so every badge is locked and every name muted. A
            // rank counts as reached when its index is at or below the current one.
            val reached = casino.rank?.index ?: -1
            for (tier in Tier.entries) {
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(CasinoColors.panel).padding(10.dp)) {
                    Text(tier.title, color = tier.light, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.height(6.dp))
                    Row {
                        // Each tier's ranks share one row in equal widths, whatever their count.
                        for (r in Ranks.all.filter { it.tier == tier }) {
                            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                                RankBadge(r, 36.dp, locked = r.index > reached)
                                Text(r.name, color = if (r.index <= reached) tier.light else CasinoColors.muted,
                                    fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                                Text(Money.formatWhole(r.threshold), color = CasinoColors.muted, fontSize = 9.sp, maxLines = 1)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
            }

            Section("Rekordi")
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Any bestRankIndex outside Ranks.all, such as a negative one, shows a dash.
                StatTile("Najboljši rank", Ranks.all.getOrNull(casino.bestRankIndex)?.name ?: "–", Modifier.weight(1f))
                StatTile("Najvišji wager", Money.formatWhole(casino.bestWager), Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatTile("Največji dobitek", Money.format(casino.biggestWin), Modifier.weight(1f))
                StatTile("Največji multiplikator", Money.mult(casino.biggestMultiplier), Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            StatTile("Bankroti", "${casino.bankruptcies}", Modifier.fillMaxWidth())

            Section("Doseženi rangi")
            // Both lists show a placeholder when empty, then their rows in the order the queries
            // return them, newest first.
            if (achievements.isEmpty()) Empty("Še noben dosežen rank.")
            // The title comes from vip_rank's tier and level columns, read through the join in
            // achievements().
            for (a in achievements) ListRow("${a.tier} ${a.level}", "pri wagerju ${Money.formatWhole(a.wagerAt)}", date(a.achievedAt))

            Section("Bankroti")
            if (bankruptcies.isEmpty()) Empty("Brez bankrotov.")
            for (b in bankruptcies) {
                // Here rankId is used as a position in Ranks.all; a null or out-of-range id reads
                // "brez ranka".
                val rank = b.rankId?.let { Ranks.all.getOrNull(it)?.name } ?: "brez ranka"
                ListRow("Izgubljen wager ${Money.formatWhole(b.lostWager)}", "${b.lostBets} stav · $rank", date(b.happenedAt))
            }

            Section("Zadnje igre")
            if (casino.history.isEmpty()) Empty("Še ni odigranih iger.")
            // history is read from CasinoState, not from the repository, so it is not tied to
            // dataVersion.
            for (h in casino.history) {
                // The profit text is accent for a gain, red for a loss and plain for zero.
                ListRow(h.game.title, "Stava ${Money.format(h.bet)} · izplačilo ${Money.format(h.payout)} · ${Money.mult(h.multiplier)}",
                    Money.formatSigned(h.profit), if (h.profit > 0) CasinoColors.accent else if (h.profit < 0) CasinoColors.red else CasinoColors.text)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun Section(title: String) {
    // Gives every section 20 dp above its title and 10 dp below it.
    Spacer(Modifier.height(20.dp))
    SectionTitle(title)
    Spacer(Modifier.height(10.dp))
}

@Composable
private fun Empty(text: String) = Text(text, color = CasinoColors.muted, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 4.dp))

@Composable
private fun ListRow(title: String, detail: String, trailing: String, trailingColor: Color = CasinoColors.textDim) {
    // Bottom padding comes before clip and background, so the 6 dp gap between rows stays outside
    // the panel colour.
    Row(
        Modifier.fillMaxWidth().padding(bottom = 6.dp).clip(RoundedCornerShape(12.dp)).background(CasinoColors.panel)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title and detail the width the trailing text leaves, which keeps
        // that text at the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = CasinoColors.text, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
            Text(detail, color = CasinoColors.textDim, fontSize = 11.sp)
        }
        Spacer(Modifier.width(8.dp))
        Text(trailing, color = trailingColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
