/*
 * Draws one quick-look fact as a single-line, semi-bold label on a rounded, faintly tinted patch,
 * using the monospace family only when the fact is marked mono.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * Text and background both use onPrimary, so the 0.18 alpha tint sits as a faint patch behind the
 * full-strength text.
 */
@Composable
internal fun ProductQuickLookChip(fact: QuickLookFact) {
    val text = fact.text
    val style = MaterialTheme.typography.labelMedium
    // A null fontFamily keeps the labelMedium family, so only mono facts override it.
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onPrimary,
        style = style,
        fontFamily = if (fact.mono) oraMonoFontFamily() else null,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.18f))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        // A fact reads as exactly one line.
        maxLines = 1,
    )
}
