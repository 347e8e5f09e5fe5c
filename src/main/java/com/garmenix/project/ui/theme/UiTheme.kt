/*
 * Builds the app's Material 3 theme from two fixed color schemes, a monospace font family and a
 * font scale based on window size. In the light scheme, the tertiary roles are set and then
 * overwritten by the chained copy with warning-based colors. OraTheme picks the scheme from its
 * flag and measures the window's smallest side in dp. It turns that into a font scale with
 * oraFontScale and provides a replacement Density before wrapping content in MaterialTheme, so all
 * text beneath it uses that scale.
 */
package com.garmenix.project.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import org.jetbrains.compose.resources.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density

import com.garmenix.project.generated.resources.Res
import com.garmenix.project.generated.resources.jetbrains_mono_medium
import com.garmenix.project.generated.resources.jetbrains_mono_regular

// Dunkle Themenfarben
private val darkColorPalette =
    darkColorScheme(
        primary = Color(0xFF5B8DEF),
        onPrimary = Color(0xFF0A0D12),
        primaryContainer = Color(0xFF16233A),
        onPrimaryContainer = Color(0xFFBFD4FB),
        secondary = Color(0xFF5EEAD4),
        onSecondary = Color(0xFF003730),
        secondaryContainer = Color(0xFF1A4D47),
        onSecondaryContainer = Color(0xFFAFECE7),
        tertiary = Color(0xFFD8B4FE),
        onTertiary = Color(0xFF2E1B47),
        tertiaryContainer = Color(0xFF3F2B5B),
        onTertiaryContainer = Color(0xFFF3E8FF),
        background = Color(0xFF0A0D12),
        onBackground = Color(0xFFEEF1F5),
        surface = Color(0xFF131820),
        onSurface = Color(0xFFEEF1F5),
        surfaceVariant = Color(0xFF1A212C),
        onSurfaceVariant = OraTheme.textMutedDark,
        outline = Color(0xFF1F2732),
        outlineVariant = Color(0xFF172029),
        error = Color(0xFFFF6B6B),
        onError = Color(0xFF370000),
        errorContainer = Color(0xFF4A1818),
        onErrorContainer = Color(0xFFFFDAD6),
        surfaceContainerLow = Color(0xFF0F131A),
        surfaceContainer = Color(0xFF131820),
        surfaceContainerHigh = Color(0xFF1A212C),
        surfaceContainerHighest = Color(0xFF212A38),
    )

// Helle Themenfarben
private val lightColorPalette =
    lightColorScheme(
        primary = OraTheme.primaryBlue,
        onPrimary = OraTheme.textLight,
        primaryContainer = OraTheme.primaryBluePale,
        onPrimaryContainer = OraTheme.primaryBlueDark,
        secondary = OraTheme.tealAccent,
        onSecondary = OraTheme.textLight,
        secondaryContainer = OraTheme.tealAccent.copy(alpha = 0.15f),
        onSecondaryContainer = OraTheme.tealAccent.copy(alpha = 0.85f),
        tertiary = OraTheme.lavenderAccent,
        onTertiary = OraTheme.textDark,
        tertiaryContainer = OraTheme.lavenderAccent.copy(alpha = 0.15f),
        onTertiaryContainer = OraTheme.lavenderAccent.copy(alpha = 0.85f),
        background = OraTheme.backgroundLight,
        onBackground = OraTheme.textDark,
        surface = OraTheme.surfaceLight,
        onSurface = OraTheme.textDark,
        surfaceVariant = OraTheme.backgroundLight,
        onSurfaceVariant = OraTheme.textSecondary,
        surfaceContainerLow = Color(0xFFE9EFF8),
        surfaceContainer = Color(0xFFE7EEF9),
        surfaceContainerHigh = Color(0xFFDCE6F5),
        surfaceContainerHighest = Color(0xFFCFDEF1),
        outline = OraTheme.dividerLight,
        error = OraTheme.error,
        onError = OraTheme.textLight,
        errorContainer = OraTheme.error.copy(alpha = 0.15f),
        onErrorContainer = OraTheme.error,
    ).copy(
        tertiary = OraTheme.warning,
        onTertiary = Color(0xFF3C2F00),
        tertiaryContainer = Color(0xFFFFF3E0),
        onTertiaryContainer = Color(0xFF7F5700),
    )

/**
 * Composable because resource fonts are resolved during composition; the Normal and Medium weights
 * map to the two bundled files.
 */
@Composable
fun oraMonoFontFamily(): FontFamily =
    FontFamily(
        Font(Res.font.jetbrains_mono_regular, FontWeight.Normal),
        Font(Res.font.jetbrains_mono_medium, FontWeight.Medium),
    )

/**
 * Applied to phone-sized windows, so text renders at 85% of its declared sp size.
 */
private const val PHONE_FONT_SCALE = 0.85f
/**
 * Exclusive upper bound: a window whose smallest side is exactly 600dp gets the full scale.
 */
private const val PHONE_MAX_SMALLEST_WIDTH_DP = 600

// Phone-sized windows (smallest width below 600dp) get a reduced font scale
fun oraFontScale(smallestWidthDp: Float): Float =
    if (smallestWidthDp in 1f..<PHONE_MAX_SMALLEST_WIDTH_DP.toFloat()) {
        // A 411dp-wide phone, for example, falls in 1..<600 and gets 0.85.
        PHONE_FONT_SCALE
    } else {
        // Also reached for anything below 1dp, such as a zero-sized window that has not been
        // measured yet, so the scale never shrinks for an unknown size.
        1f
    }

@Composable
fun OraTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Only the flag decides the scheme; nothing here reads the system dark-mode setting.
    val colorScheme =
        if (darkTheme) {
            darkColorPalette
        } else {
            lightColorPalette
        }

    val originalDensity = LocalDensity.current
    val windowInfo = LocalWindowInfo.current.containerSize
    // The container size is in pixels, so dividing by density gives dp; 1080x2400 px at density
    // 2.625 gives about 411.4dp.
    val smallestDp = minOf(windowInfo.width, windowInfo.height) / originalDensity.density
    val fontScale = oraFontScale(smallestDp)

    // Only the pixel density is copied from the outer Density; the font scale comes solely from
    // oraFontScale, so the enclosing fontScale value is not kept for this subtree.
    CompositionLocalProvider(
        LocalDensity provides
            Density(
                density = originalDensity.density,
                fontScale = fontScale,
            ),
    ) {
        // Shapes are read from the enclosing MaterialTheme and passed through unchanged; the
        // typography comes from oraTypography.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = MaterialTheme.shapes,
            typography = oraTypography(),
            content = content,
        )
    }
}
