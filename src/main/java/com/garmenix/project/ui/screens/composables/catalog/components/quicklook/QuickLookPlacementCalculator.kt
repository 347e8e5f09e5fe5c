package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * Placement math: prefer the END side, fall back to START, and when neither fits place the
 * bubble below or above the anchor with the tail pointing at the anchor center.
 */
internal fun computeQuickLookPlacement(
    anchor: Rect,
    rootSize: IntSize,
    bubbleWidth: Int,
    gap: Int,
    margin: Int,
    tailInset: Float,
): QuickLookPlacement = when {
    // Checked first, so END wins whenever both sides fit.
    anchor.right + gap + bubbleWidth + margin <= rootSize.width -> QuickLookPlacement(
        side = QuickLookSide.END,
        x = (anchor.right + gap).roundToInt(),
        tailOffset = null,
    )
    anchor.left - gap - bubbleWidth - margin >= 0f -> QuickLookPlacement(
        side = QuickLookSide.START,
        x = (anchor.left - gap - bubbleWidth).roundToInt(),
        tailOffset = null,
    )
    else -> {
        // On a root narrower than bubble plus both margins, maxX is raised to margin so the
        // coerceIn bounds stay ordered.
        val maxX = (rootSize.width - margin - bubbleWidth).coerceAtLeast(margin)
        val anchorCenter = anchor.center
        val x = (anchorCenter.x - bubbleWidth / 2f).roundToInt().coerceIn(margin, maxX)
        val tailOffset = (anchorCenter.x - x).coerceIn(
            tailInset,
            (bubbleWidth - tailInset).coerceAtLeast(tailInset),
        )
        // Anchors centered in the top 60% get the bubble below; with height 1000, y 599 is below
        // and y 600 is above.
        val side = if (anchorCenter.y < rootSize.height * 0.6f) {
            QuickLookSide.BELOW
        } else {
            QuickLookSide.ABOVE
        }
        QuickLookPlacement(side = side, x = x, tailOffset = tailOffset)
    }
}
