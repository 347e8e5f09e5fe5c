/*
 * Picks an accent colour for an expense category by hashing its id onto a fixed six-colour
 * palette, so one id always gets the same colour.
 */
package com.garmenix.project.ui.screens.expense.utils

import androidx.compose.ui.graphics.Color

import com.garmenix.project.ui.theme.OraTheme

import kotlin.math.abs

private val categoryPalette: List<Color> = listOf(
    OraTheme.primaryBlue,
    OraTheme.violetAccent,
    OraTheme.tealAccent,
    OraTheme.amberAccent,
    OraTheme.roseAccent,
    OraTheme.indigoAccent
)

/** Derives a stable accent colour for an expense category id. */
fun categoryColorFor(categoryId: String?): Color {
    // Null and blank ids fall back to one shared key, so every uncategorized expense gets the same
    // colour.
    val key = categoryId?.ifBlank { null } ?: "uncategorized"
    return categoryPalette[abs(key.hashCode()) % categoryPalette.size]
}
