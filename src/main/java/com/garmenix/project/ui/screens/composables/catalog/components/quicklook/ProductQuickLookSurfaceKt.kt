package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The bubble: [ProductQuickLookContent] at [width] on the `primary` chrome, carrying its tail and
 * corner radii.
 */
@Composable
internal fun ProductQuickLookSurface(
    ui: ProductQuickLookUi,
    side: QuickLookSide,
    tailOffset: Float?,
    width: Dp,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    onTurnOff: (() -> Unit)? = null,
) {
    // Rebuilt only when the tail moves: a new side or a new offset along it.
    val shape = remember(side, tailOffset) { QuickLookBubbleShape(side, tailOffset, QuickLookTail, QuickLookCorner) }

    // The bubble is filled with `primary`; shadow and clip follow its shape.
    ProductQuickLookContent(
        ui = ui,
        onClose = onClose,
        modifier = modifier
            .width(width)
            .shadow(elevation = 10.dp, shape = shape)
            .clip(shape)
            .background(MaterialTheme.colorScheme.primary)
            // The tail pokes `QuickLookTail` out of its side, so widen that side's padding by the
            // tail depth.
            .padding(
                start = 18.dp + if (side == QuickLookSide.END) QuickLookTail else 0.dp,
                top = 16.dp + if (side == QuickLookSide.BELOW) QuickLookTail else 0.dp,
                end = 14.dp + if (side == QuickLookSide.START) QuickLookTail else 0.dp,
                bottom = 18.dp + if (side == QuickLookSide.ABOVE) QuickLookTail else 0.dp,
            ),
        onTurnOff = onTurnOff,
    )
}
