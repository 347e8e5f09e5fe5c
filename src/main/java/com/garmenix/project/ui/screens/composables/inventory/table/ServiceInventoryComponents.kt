/*
 * Provides Compose pieces for a service inventory screen: reusable content lambdas, a dashed
 * outline modifier, an icon tile, a pricing badge, a relative-time formatter and an adaptive card
 * grid. The grid draws one ServiceInventoryCardItem per service, keyed by id. When an add callback
 * is given, it then appends a tile outlined by dashedServiceBorder that shows addServiceButton.
 * serviceUpdatedAgo reads OraClock each time it is called, so the same timestamp gives different
 * text as time passes.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ServicePricingType
import com.garmenix.project.domain.time.OraClock
import kotlin.ranges.coerceAtLeast
import kotlin.time.Instant

/**
 * A composable slot that draws nothing, for places that need content but should show none.
 */
val placeholder: @Composable () -> Unit = { Unit }

val editLabel: @Composable () -> Unit = {
    Text(
        text = "Edit",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSecondaryContainer
    )
}

/**
 * Content for the add tile at the end of the grid: a 44dp box holding a large plus sign, then a
 * title and a subtitle, stacked with 9dp spacing.
 */
val addServiceButton: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.size(44.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "+",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 26.sp
            )
        }
        Text(
            text = "+ Add service",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = "Create a new service",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

private val serviceIconShape = RoundedCornerShape(11.dp)

/**
 * Draws in drawBehind, so the outline adds nothing to layout size. It uses a 1.5dp stroke with 7dp
 * dashes and 5dp gaps. Its 14dp corner radius matches the 14dp shape of the add tile's Surface.
 */
private fun Modifier.dashedServiceBorder(color: Color): Modifier {
    return drawBehind {
        val strokeWidthPx = 1.5.dp.toPx()
        drawRoundRect(
            color = color,
            style = androidx.compose.ui.graphics.drawscope.Stroke(
                width = strokeWidthPx,
                pathEffect = androidx.compose.ui.graphics.PathEffect.dashPathEffect(
                    intervals = floatArrayOf(7.dp.toPx(), 5.dp.toPx())
                )
            ),
            cornerRadius = CornerRadius(14.dp.toPx())
        )
    }
}

/**
 * Stacks a translucent Surface and the icon text inside a box that has a faint 1dp primary border
 * in the same 11dp shape. A null or blank icon falls back to the toolbox glyph. Text is 16sp when
 * size is at most 30dp, for example at 28dp, and 21sp otherwise, including the default 44dp.
 */
@Composable
fun ServiceIconTile(
    service: ProductDomain,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp
) {
    Box(
        modifier = modifier
            .size(size)
            .border(
                border = BorderStroke(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                ),
                shape = serviceIconShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // Declared before the Text so it paints underneath. matchParentSize takes the box's size
        // without affecting how the box is measured.
        Surface(
            modifier = Modifier.matchParentSize(),
            shape = serviceIconShape,
            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.7f)
        ) {}
        Text(
            text = service.icon?.ifBlank { "🧰" } ?: "🧰",
            fontSize = if (size <= 30.dp) 16.sp else 21.sp
        )
    }
}

/**
 * Only VARIABLE gets tertiary colors and the "Variable" label; every other pricing type shows
 * "Fixed" on primary colors.
 */
@Composable
fun ServicePricingBadge(
    pricingType: ServicePricingType,
    modifier: Modifier = Modifier
) {
    val variable = pricingType == ServicePricingType.VARIABLE
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        color = if (variable) {
            MaterialTheme.colorScheme.tertiaryContainer
        } else {
            MaterialTheme.colorScheme.primaryContainer
        }
    ) {
        Text(
            text = if (variable) "Variable" else "Fixed",
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
            color = if (variable) {
                MaterialTheme.colorScheme.onTertiaryContainer
            } else {
                MaterialTheme.colorScheme.onPrimaryContainer
            },
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Returns a dash for null. A future timestamp gives a negative difference, which is clamped to 0
 * and shows "0m ago". Integer division truncates: 59 minutes gives "59m ago", 1439 gives "23h ago"
 * and 1440 gives "1d ago". A month counts as a fixed 30 days, so 43200 minutes gives "1mo ago".
 */
fun serviceUpdatedAgo(updatedAt: kotlin.time.Instant?): String {
    updatedAt ?: return "—"
    val now = OraClock.now()
    val diff = now.minus(updatedAt)
    val minutes = diff.inWholeMinutes.coerceAtLeast(0)
    return when {
        minutes < 60 -> "${minutes}m ago"
        minutes < 24 * 60 -> "${minutes / 60}h ago"
        minutes < 30 * 24 * 60 -> "${minutes / (24 * 60)}d ago"
        else -> "${minutes / (30 * 24 * 60)}mo ago"
    }
}

@Composable
fun ServiceInventoryCardGrid(
    services: List<ProductDomain>,
    onItemClick: (ProductDomain) -> Unit,
    onEdit: ((ProductDomain) -> Unit)?,
    onAddService: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    // Fits as many columns as possible, each at least 190dp wide. For example, a 600dp width
    // leaves 568dp after 16dp padding on each side, and (568 + 12) / (190 + 12) truncates to 2
    // columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(190.dp),
        modifier = modifier,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Lazy grid keys must be unique, so no two services may share an id. Stable keys let each
        // item keep its state when the list changes.
        items(services, key = { it.id }) { service ->
            ServiceInventoryCardItem(service = service, onItemClick = onItemClick, onEdit = onEdit)
        }
        // The add tile appears only when a callback exists, and it always comes after every
        // service card.
        if (onAddService != null) {
            item(key = "add_service_tile") {
                Surface(
                    onClick = onAddService,
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                    modifier = Modifier
                        .fillMaxWidth()
                        .dashedServiceBorder(MaterialTheme.colorScheme.primary)
                ) { addServiceButton() }
            }
        }
    }
}

