/*
 * Builds a speech-bubble outline: a rounded rectangle, inset by the tail height on the side named
 * by side, joined with a triangle that sticks out from that side. The triangle's center along the
 * edge is tailOffset, or the edge midpoint when tailOffset is null. That center is then clamped so
 * the triangle stays off the rounded corners. Both pieces are built as separate paths and unioned
 * into one generic outline.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * Rounded bubble with a pointer triangle on one edge ([QuickLookSide]).
 *
 * @param tailOffset distance along the bubble edge where the tail is centered; null centers it.
 */
internal class QuickLookBubbleShape(
    private val side: QuickLookSide,
    private val tailOffset: Float?,
    private val tail: Dp,
    private val corner: Dp,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val tailPx = with(density) { tail.toPx() }
        val cornerPx = with(density) { corner.toPx() }

        // Only the tail side loses tailPx, and that freed strip holds the triangle; for example,
        // END with a 9dp tail at density 2 gives left = 18px.
        val left = if (side == QuickLookSide.END) tailPx else 0f
        val top = if (side == QuickLookSide.BELOW) tailPx else 0f
        val right = size.width - if (side == QuickLookSide.START) tailPx else 0f
        val bottom = size.height - if (side == QuickLookSide.ABOVE) tailPx else 0f

        val body = Path().apply {
            addRoundRect(RoundRect(Rect(left, top, right, bottom), CornerRadius(cornerPx)))
        }

        val pointer = Path().apply {
            // The tail center must stay a corner radius plus the half-base (tailPx) from each end,
            // so the base lies on the straight part of the edge.
            val padding = cornerPx + tailPx
            when (side) {
                QuickLookSide.END -> {
                    val center = tailCenter(size.height, padding)
                    moveTo(0f, center)
                    // The base sits 1px inside the body, so the two paths overlap and do not
                    // merely touch when they are unioned.
                    lineTo(tailPx + 1f, center - tailPx)
                    lineTo(tailPx + 1f, center + tailPx)
                }
                QuickLookSide.START -> {
                    val center = tailCenter(size.height, padding)
                    moveTo(size.width, center)
                    lineTo(size.width - tailPx - 1f, center + tailPx)
                    lineTo(size.width - tailPx - 1f, center - tailPx)
                }
                QuickLookSide.BELOW -> {
                    val center = tailCenter(size.width, padding)
                    moveTo(center, 0f)
                    lineTo(center + tailPx, tailPx + 1f)
                    lineTo(center - tailPx, tailPx + 1f)
                }
                QuickLookSide.ABOVE -> {
                    val center = tailCenter(size.width, padding)
                    moveTo(center, size.height)
                    lineTo(center - tailPx, size.height - tailPx - 1f)
                    lineTo(center + tailPx, size.height - tailPx - 1f)
                }
            }
            close()
        }

        return Outline.Generic(Path.combine(PathOperation.Union, body, pointer))
    }

    private fun tailCenter(extent: Float, padding: Float): Float {
        val tailCenter = tailOffset ?: (extent / 2f)
        // When extent < 2 × padding, the upper bound is lifted to padding so coerceIn never gets
        // an empty range; for example, extent 50 and padding 29 gives 29..29, which yields 29.
        return tailCenter.coerceIn(padding, (extent - padding).coerceAtLeast(padding))
    }
}
