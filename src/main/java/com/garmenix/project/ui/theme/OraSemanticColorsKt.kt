/*
 * Chooses one of two fixed semantic palettes to match the active Compose theme. Both palettes are
 * built once as private top-level values. The light one takes most of its neutral and accent
 * colors from OraTheme, while the dark one is mostly literal colors. oraSemanticColors reads the
 * MaterialTheme background during composition and returns the matching palette, so it must be
 * called from a composable under a MaterialTheme.
 */
@file:JvmName("OraSemanticColorsKt")

package com.garmenix.project.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * ringTrack and segmentTrack share one value in this palette but differ in the dark one.
 */
private val LightSemanticColors = OraSemanticColors(
    card = OraTheme.surfaceLight,
    cardBorder = OraTheme.dividerLight,
    divider = Color(0xFFEEF2F7),
    tile = OraTheme.primaryBlueSoft,
    text = OraTheme.textDark,
    caption = OraTheme.textGrayDark,
    muted = OraTheme.textSecondary,
    accent = OraTheme.primaryBlue,
    onAccent = OraTheme.textLight,
    accentContainer = OraTheme.primaryBluePale,
    chip = OraTheme.primaryBlueLight,
    positive = Color(0xFF047857),
    positiveContainer = Color(0xFFE6F7EF),
    negative = Color(0xFFB91C1C),
    negativeContainer = Color(0xFFFEECEC),
    spend = Color(0xFFC2410C),
    spendContainer = Color(0xFFFFF3E0),
    warningText = Color(0xFF9A3412),
    warningContainer = Color(0xFFFFF7ED),
    warningBorder = Color(0xFFFED7AA),
    onWarning = Color(0xFF7C2D12),
    cash = Color(0xFF3B82F6),
    mpesa = Color(0xFF14B8A6),
    ringTrack = Color(0xFFE7EEF9),
    segmentTrack = Color(0xFFE7EEF9),
    neutralPill = Color(0xFFEEF2F7),
    onNeutralPill = Color(0xFF334155),
)

/**
 * accent and cash are the same color here, as are divider, tile and segmentTrack.
 */
private val DarkSemanticColors = OraSemanticColors(
    card = Color(0xFF131820),
    cardBorder = Color(0xFF1F2732),
    divider = Color(0xFF1A212C),
    tile = Color(0xFF1A212C),
    text = Color(0xFFEEF1F5),
    caption = Color(0xFF9AA4B2),
    muted = OraTheme.textMutedDark,
    accent = Color(0xFF5B8DEF),
    onAccent = Color(0xFF0A0D12),
    accentContainer = Color(0xFF16233A),
    chip = Color(0xFF16233A),
    positive = Color(0xFF34D399),
    positiveContainer = Color(0xFF0F2E24),
    negative = Color(0xFFFF6B6B),
    negativeContainer = Color(0xFF3A1818),
    spend = Color(0xFFFB923C),
    spendContainer = Color(0xFF3A2414),
    warningText = Color(0xFFFDBA74),
    warningContainer = Color(0xFF2E2012),
    warningBorder = Color(0xFF5C3A1A),
    onWarning = Color(0xFFFED7AA),
    cash = Color(0xFF5B8DEF),
    mpesa = Color(0xFF2DD4BF),
    ringTrack = Color(0xFF212A38),
    segmentTrack = Color(0xFF1A212C),
    neutralPill = Color(0xFF212A38),
    onNeutralPill = Color(0xFFB0B8C4),
)

@Composable
fun oraSemanticColors(): OraSemanticColors {
    // Darkness comes from the background luminance, which runs from 0 to 1, rather than a system
    // setting. A white background gives 1.0 and selects light; a near-black one gives about 0 and
    // selects dark.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    return if (isDark) DarkSemanticColors else LightSemanticColors
}
