package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.ui.graphics.TransformOrigin

/** Resolved bubble placement: horizontal position and which edge carries the tail. */
data class QuickLookPlacement(
    val side: QuickLookSide,
    val x: Int,
    val tailOffset: Float?,
) {
    /** Transform origin pointing the open animation at the tail. */
    fun transformOrigin(bubbleWidth: Int): TransformOrigin {
        // tailOffset is in pixels from the bubble's left edge, e.g. 70 / 280 = 0.25; zero width
        // falls back to center rather than dividing by zero.
        val tailFraction = if (tailOffset != null && bubbleWidth > 0) {
            tailOffset / bubbleWidth
        } else {
            0.5f
        }
        return when (side) {
            // Side tails are centered vertically, so the pivot is mid-height on the tail edge.
            QuickLookSide.END -> TransformOrigin(0f, 0.5f)
            QuickLookSide.START -> TransformOrigin(1f, 0.5f)
            QuickLookSide.BELOW -> TransformOrigin(tailFraction, 0f)
            QuickLookSide.ABOVE -> TransformOrigin(tailFraction, 1f)
        }
    }
}
