package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.roundToInt

/**
 * Places the quick look sheet next to [anchor] on the side given by [placement]. The horizontal
 * position comes from the placement; the vertical position follows the side and is kept within
 * [margin] of the window edges. Both are shifted by [shadowPadding] so the shadow sits outside.
 */
class QuickLookPositionProvider(
    private val anchor: Rect,
    private val placement: QuickLookPlacement,
    private val gap: Int,
    private val margin: Int,
    private val shadowPadding: Int,
) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // popupContentSize includes shadowPadding on both sides, so content 340 with padding 20
        // leaves a 300 bubble.
        val bubbleHeight = popupContentSize.height - shadowPadding * 2
        // The floor at margin keeps coerceIn's range valid when the bubble is taller than the
        // window minus both margins; top then pins to margin.
        val maxTop = (windowSize.height - margin - bubbleHeight).coerceAtLeast(margin)
        val top = when (placement.side) {
            QuickLookSide.END, QuickLookSide.START ->
                (anchor.center.y - bubbleHeight / 2f).roundToInt().coerceIn(margin, maxTop)
            QuickLookSide.BELOW -> (anchor.bottom + gap).roundToInt().coerceIn(margin, maxTop)
            QuickLookSide.ABOVE -> (anchor.top - gap - bubbleHeight).roundToInt().coerceIn(margin, maxTop)
        }
        // anchorBounds and layoutDirection are unused; x comes only from placement.
        return IntOffset(
            x = placement.x - shadowPadding,
            y = top - shadowPadding,
        )
    }
}
