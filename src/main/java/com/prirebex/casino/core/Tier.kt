/*
 * Defines the seven rank tiers from lowest to highest, each with a title and three display colours
 * used for its light shade, dark shade and glow.
 */
package com.prirebex.casino.core

import androidx.compose.ui.graphics.Color

/**
 * Sedem pasic rangov — od najnižje proti najvišji po tem vrstnem redu.
 */
enum class Tier(
    val title: String,
    /** Svetla barva pasice. */
    val light: Color,
    /** Temna barva pasice. */
    val dark: Color,
    /** Barva sija pasice. */
    val glow: Color,
) {
    /**
     * Ranks assigns each run of five thresholds to the next entry by position, so declaration
     * order decides which tier covers which thresholds.
     */
    IRON("Iron", Color(0xFFB7C0CA), Color(0xFF4A525C), Color(0xFF9AA3AD)),
    SILVER("Silver", Color(0xFFF2F5F9), Color(0xFF7B8794), Color(0xFFD9E1EA)),
    GOLD("Gold", Color(0xFFFFE38A), Color(0xFFB8780E), Color(0xFFFFC93C)),
    PLATINUM("Platinum", Color(0xFFC9FFFB), Color(0xFF2C8A92), Color(0xFF7FE8E2)),
    EMERALD("Emerald", Color(0xFF7DFFB8), Color(0xFF0B7A45), Color(0xFF2EE58A)),
    DIAMOND("Diamond", Color(0xFFD6F1FF), Color(0xFF2B63D9), Color(0xFF6CC4FF)),
    OBSIDIAN("Obsidian", Color(0xFFC9A8FF), Color(0xFF1A0B33), Color(0xFF9B6BFF)),
}
