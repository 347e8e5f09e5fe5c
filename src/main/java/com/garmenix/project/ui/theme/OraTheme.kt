/*
 * Defines the brand palette as fixed ARGB colour constants on a singleton object: blues, accents,
 * text colours, light surfaces, dark surfaces and status colours. Every use reads the same values,
 * so editing one constant changes every screen and palette that refers to it.
 */
package com.garmenix.project.ui.theme

import androidx.compose.ui.graphics.Color

/** Brand colours shared by the light palette, the dark palette and the screens. */
object OraTheme {
    val primaryBlue = Color(0xFF2563EB)
    val primaryBlueDark = Color(0xFF1E3A8A)
    val primaryBlueLight = Color(0xFFDBE7FD)
    val primaryBluePale = Color(0xFFE8F0FE)
    val primaryBlueSoft = Color(0xFFF1F5FD)

    val tealAccent = Color(0xFF0D9488)
    val lavenderAccent = Color(0xFFC4B5FD)
    val violetAccent = Color(0xFF8B5CF6)
    val amberAccent = Color(0xFFF59E0B)
    val roseAccent = Color(0xFFF43F5E)
    val indigoAccent = Color(0xFF6366F1)
    val peachAccent = Color(0xFFFB923C)

    val textDark = Color(0xFF0F172A)
    val textLight = Color(0xFFFFFFFF)
    val textSecondary = Color(0xFF64748B)
    val textGrayDark = Color(0xFF475569)
    val textMutedDark = Color(0xFF9AA4B2)

    val backgroundLight = Color(0xFFF4F7FC)
    val surfaceLight = Color(0xFFFFFFFF)
    val dividerLight = Color(0xFFE2E8F0)

    val backgroundDark = Color(0xFF0A0D12)
    val surfaceDark = Color(0xFF131820)
    val surfaceVariantDark = Color(0xFF1A212C)
    val dividerDark = Color(0xFF1F2732)

    /**
     * warning holds the same colour value as amberAccent, but they are separate vals, so changing
     * one does not change the other.
     */
    val error = Color(0xFFDC2626)
    val warning = Color(0xFFF59E0B)
}
