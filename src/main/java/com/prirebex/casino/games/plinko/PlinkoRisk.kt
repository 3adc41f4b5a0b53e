/*
 * Risk levels for the multiplier tables, each with a display label.
 */
package com.prirebex.casino.games.plinko

enum class PlinkoRisk(val label: String) { LOW("Nizko"), MEDIUM("Srednje"), HIGH("Visoko") }
