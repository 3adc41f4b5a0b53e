/*
 * Lists the screens the app can show: home, each game, and the VIP area.
 */
package com.prirebex.casino.ui

enum class Screen { HOME, PLINKO, BLACKJACK, ROULETTE, KENO, SLOTS, VIP }
