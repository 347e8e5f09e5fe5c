package com.garmenix.project.ui.theme

import androidx.compose.ui.graphics.Color

/** UI-focused semantic colors used by screens for cards, badges, and states. */
data class OraSemanticColors(
    val card: Color,
    val cardBorder: Color,
    val divider: Color,
    val tile: Color,
    val text: Color,
    val caption: Color,
    val muted: Color,
    val accent: Color,
    val onAccent: Color,
    val accentContainer: Color,
    val chip: Color,
    val positive: Color,
    val positiveContainer: Color,
    val negative: Color,
    val negativeContainer: Color,
    val spend: Color,
    val spendContainer: Color,
    val warningText: Color,
    val warningContainer: Color,
    val warningBorder: Color,
    val onWarning: Color,
    val cash: Color,
    val mpesa: Color,
    val ringTrack: Color,
    val segmentTrack: Color,
    val neutralPill: Color,
    val onNeutralPill: Color,
)
