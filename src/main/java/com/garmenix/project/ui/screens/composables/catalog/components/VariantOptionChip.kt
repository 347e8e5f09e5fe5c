package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * A single selectable chip for one variant-attribute value (a size, a flavor …) with the
 * stock caption under the label.
 *
 * A chip without stock (`stock <= 0`) is rendered dimmed and disabled.
 *
 * @param label the raw stored attribute value, e.g. "xg".
 * @param stock stock of this combination.
 * @param inCart quantity of this exact combination already in the cart (0 if none).
 * @param selected whether this chip is the current selection for its attribute.
 * @param compact when true the chip stays `widthIn(min = 64.dp)` and shows the raw label;
 *   otherwise it takes its natural width and shows the title-cased label.
 * @param onClick invoked when the chip is clicked.
 */
@Composable
internal fun VariantOptionChip(
    label: String,
    stock: Double,
    inCart: Double,
    selected: Boolean,
    compact: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit,
) {
    // Zero and negative stock both count as out of stock, while fractional stock such as 0.5 still
    // counts as available.
    val outOfStock = stock <= 0.0
    // The Surface uses this one shape for both its fill and its border, so the outline follows the
    // rounded corners.
    val shape = RoundedCornerShape(14.dp)

    // Selection state shows in both the fill and a thicker accent outline.
    val containerColor = if (selected) colors.accentContainer else colors.card
    val borderColor = if (selected) colors.accent else colors.cardBorder
    val borderWidth = if (selected) 1.5.dp else 1.dp

    // Exposes the selection state to accessibility services.
    val selectedSemantics: SemanticsPropertyReceiver.() -> Unit =
        remember(selected) { { this.selected = selected } }

    // Disabling the Surface drops clicks, so onClick never fires for an out-of-stock chip. A
    // selected chip keeps its accent fill, outline and text color when out of stock and is only
    // dimmed to 45% opacity.
    Surface(
        onClick = onClick,
        enabled = !outOfStock,
        shape = shape,
        color = containerColor,
        border = BorderStroke(borderWidth, borderColor),
        modifier = Modifier
            .widthIn(min = if (compact) 64.dp else 0.dp)
            .alpha(if (outOfStock) 0.45f else 1f)
            .semantics(properties = selectedSemantics),
    ) {
        // This padding sits inside the Surface, so the clickable area includes it. In compact mode
        // the 64.dp minimum also covers the 12.dp side padding, leaving 40.dp for the label before
        // the chip grows.
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Compact chips show the raw value; the others show it title-cased.
            Text(
                text = if (compact) label else label.toTitleCase(),
                color = if (selected) colors.accent else colors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 18.sp,
            )
            VariantStockCaption(
                stock = stock,
                inCart = inCart,
                colors = colors,
            )
        }
    }
}
