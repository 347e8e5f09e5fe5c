/*
 * Fills the available space with a grid of faint, tilted icons. Each cell's size, jitter and tilt
 * come from a fixed hash of its index, so the layout stays the same across recompositions. Whole
 * columns that reach into a centred band are left empty. When animate is true, the grid drifts up
 * and down by up to 2 dp.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import kotlin.math.roundToInt

/**
 * Returns a value in 0..1 for a seed. The multiply may overflow and wrap, and the mask clears the
 * sign bit; seed 1 gives 1103527590 / Int.MAX_VALUE ≈ 0.514.
 */
private fun stableVariance(seed: Int): Float {
    val value = ((seed * 1_103_515_245 + 12_345) and Int.MAX_VALUE)
    return value / Int.MAX_VALUE.toFloat()
}

@Composable
fun AuthBackgroundPattern(
    icons: List<ImageVector>,
    modifier: Modifier = Modifier,
    isDarkMode: Boolean,
    excludeWidth: Dp,
    density: Float = 1f,
    animate: Boolean = true,
) {
    // Returning early also keeps the icon lookup below from taking a modulo by zero.
    if (icons.isEmpty()) return

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // density scales the cell counts, not the pixels: 360 dp wide at density 1 gives 3
        // columns, and 800 dp tall gives 5.71, which rounds to 6 rows.
        val columns = (maxWidth.value / 120f * density).roundToInt().coerceIn(2, 10)
        val rows = (maxHeight.value / 140f * density).roundToInt().coerceIn(3, 10)
        val cellWidth = maxWidth / columns.toFloat()
        val cellHeight = maxHeight / rows.toFloat()
        val screenCenterX = maxWidth / 2f

        val iconTint = MaterialTheme.colorScheme.primary.copy(
            alpha = if (isDarkMode) 0.28f else 0.22f
        )

        val infiniteTransition = rememberInfiniteTransition(label = "auth_background_drift")
        val drift by infiniteTransition.animateFloat(
            initialValue = -2f,
            targetValue = 2f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 75_000),
                repeatMode = RepeatMode.Reverse
            ),
            label = "auth_background_drift_y",
        )
        // The transition keeps running when animate is false; only its offset is dropped.
        val driftDp = if (animate) drift.dp else 0.dp

        Box(modifier = Modifier.fillMaxSize().offset(y = driftDp)) {
            // This 48 dp margin widens the band beyond excludeWidth, half on each side.
            val cellExclusionWidth = 48.dp
            val exclusionTotalWidth = excludeWidth + cellExclusionWidth
            val exclusionLeft = screenCenterX - (exclusionTotalWidth / 2f)
            val exclusionRight = screenCenterX + (exclusionTotalWidth / 2f)

            for (index in 0 until rows * columns) {
                val column = index % columns
                val row = index / columns

                // Icons range from 28 to 48 dp, and each position is jittered by up to ±22.5% of
                // its cell. Four seeds per index keep the draws apart.
                val size = (28f + stableVariance(index * 3 + 1) * 20f).dp
                val offsetX = (stableVariance(index * 3 + 2) - 0.5f) * cellWidth * 0.45f
                val offsetY = (stableVariance(index * 3 + 3) - 0.5f) * cellHeight * 0.45f

                val x = cellWidth * column + (cellWidth - size) / 2f + offsetX
                val y = cellHeight * row + (cellHeight - size) / 2f + offsetY
                val rotation = -20f + stableVariance(index * 3 + 4) * 40f

                val cellLeft = cellWidth * column
                val cellRight = cellLeft + cellWidth

                // Overlap check: skips cells that reach into the centered exclusion area
                val overlapsCenter = cellLeft < exclusionRight && cellRight > exclusionLeft
                // This drops whole cells, so an overlapping column is empty in every row. For
                // example, with 120 dp cells and excludeWidth 72, the band spans 120..240: column
                // 1 is skipped, while column 0, which ends at exactly 120, is kept.
                if (overlapsCenter) continue

                // Icons are reused in list order, wrapping by index.
                Icon(
                    imageVector = icons[index % icons.size],
                    contentDescription = null,
                    modifier = Modifier
                        .offset(x = x, y = y)
                        .size(size)
                        .rotate(rotation),
                    tint = iconTint
                )
            }
        }
    }
}
