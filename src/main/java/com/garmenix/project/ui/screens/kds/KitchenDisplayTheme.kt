/*
 * Supplies a fixed dark Material 3 color scheme built from OraTheme colors, and wraps content in
 * MaterialTheme with that scheme and the shared typography. Composables inside KitchenDisplayTheme
 * read these colors through MaterialTheme.colorScheme, so UrgencyBar's primary, tertiary and error
 * come from here when it is drawn under this theme.
 */
package com.garmenix.project.ui.screens.kds

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import com.garmenix.project.ui.theme.OraTheme
import com.garmenix.project.ui.theme.oraTypography

/**
 * Container roles reuse their accent color at 18% alpha, so they tint whatever lies beneath them.
 * Default, High and Highest surface containers share one color, so those elevation steps show no
 * tonal difference.
 */
private val KitchenDisplayColorScheme: ColorScheme = darkColorScheme(
    primary = OraTheme.primaryBlue,
    onPrimary = OraTheme.textLight,
    primaryContainer = OraTheme.primaryBlueDark,
    onPrimaryContainer = OraTheme.textLight,
    secondary = OraTheme.tealAccent,
    onSecondary = OraTheme.textDark,
    secondaryContainer = OraTheme.tealAccent.copy(alpha = 0.18f),
    onSecondaryContainer = OraTheme.textLight,
    tertiary = OraTheme.warning,
    onTertiary = OraTheme.textDark,
    tertiaryContainer = OraTheme.warning.copy(alpha = 0.18f),
    onTertiaryContainer = OraTheme.textLight,
    background = OraTheme.backgroundDark,
    onBackground = OraTheme.textLight,
    surface = OraTheme.surfaceDark,
    onSurface = OraTheme.textLight,
    surfaceVariant = OraTheme.surfaceVariantDark,
    onSurfaceVariant = OraTheme.textMutedDark,
    error = OraTheme.error,
    onError = OraTheme.textLight,
    errorContainer = OraTheme.error.copy(alpha = 0.18f),
    onErrorContainer = OraTheme.textLight,
    outline = OraTheme.dividerDark,
    outlineVariant = OraTheme.dividerDark.copy(alpha = 0.75f),
    surfaceContainer = OraTheme.surfaceVariantDark,
    surfaceContainerHigh = OraTheme.surfaceVariantDark,
    surfaceContainerHighest = OraTheme.surfaceVariantDark,
    surfaceContainerLow = OraTheme.surfaceDark
)

@Composable
fun KitchenDisplayTheme(
    content: @Composable () -> Unit
) {
    // Only color scheme and typography are set here; shapes fall back to the MaterialTheme
    // defaults.
    MaterialTheme(
        colorScheme = KitchenDisplayColorScheme,
        typography = oraTypography(),
        content = content
    )
}
