/*
 * Deals cards from a multi-deck shoe. shuffle refills decks times 52 cards, all with id 0, and
 * mixes them; draw takes a card from the end and stamps it with a new id.
 */
package com.prirebex.casino.games.blackjack

import java.security.SecureRandom
import java.util.Collections

/**
 * A shuffled shoe of [decks] decks (six by default). Each drawn card gets a
 * fresh id from [nextId]. Once fewer than a quarter of the cards remain, the
 * shoe is rebuilt and reshuffled.
 */
class Shoe(private val decks: Int = 6) {
    private val cards = ArrayList<Card>()
    private var nextId = 1L

    init {
        shuffle()
    }

    private fun shuffle() {
        cards.clear()
        repeat(decks) {
            for (s in Suit.entries) for (r in 1..13) cards.add(Card(0L, r, s))
        }
        Collections.shuffle(cards, SecureRandom())
    }

    fun draw(): Card {
        // With six decks, the shoe is rebuilt once fewer than 78 cards remain.
        if (cards.size < decks * 52 / 4) shuffle()
        val c = cards.removeAt(cards.lastIndex)
        // nextId is never reset, so ids keep rising across rebuilds.
        return c.copy(id = nextId++)
    }
}
