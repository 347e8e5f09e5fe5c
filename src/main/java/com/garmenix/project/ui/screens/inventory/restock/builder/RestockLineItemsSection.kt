/*
 * Renders the items card of a restock request. A header shows an icon badge, a title and a pill
 * holding the line count. Below it comes either an empty-state message or a bulk quantity bar
 * followed by one row per line, with dividers between them. Each row's callbacks are bound to that
 * line's productId, so the parent learns which product changed. isWide sets both the card padding
 * and whether rows use their compact layout.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.inventory.restock.RestockLineUiItem

/**
 * Editable restock line items. Purely presentational; quantity edits flow back through
 * [onQtyChange], units through [onSelectUnit], removal through [onRemove], and the bulk bar
 * through [onSetAllQty].
 */
@Composable
internal fun RestockLineItemsSection(
    lines: List<RestockLineUiItem>,
    isWide: Boolean,
    onQtyChange: (productId: String, qty: Double) -> Unit,
    onSetAllQty: (qty: Double) -> Unit,
    onRemove: (productId: String) -> Unit,
    modifier: Modifier = Modifier,
    onSelectUnit: (productId: String, unitId: String) -> Unit = { _, _ -> },
) {
    // Wide layouts get 20dp of inner padding and narrow ones get 16dp.
    RestockSectionCard(
        modifier = modifier,
        contentPadding = if (isWide) 20.dp else 16.dp,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            RestockSectionIconBadge(
                icon = Icons.Default.Inventory,
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                iconTint = MaterialTheme.colorScheme.onPrimaryContainer,
            )
            Text(
                text = "Items",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // RoundedCornerShape(50) rounds each corner by half the height, which makes a pill.
            // With three lines it reads "3", and with an empty list it reads "0".
            Surface(
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                Text(
                    text = lines.size.toString(),
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        Spacer(Modifier.size(12.dp))

        // The early return exits only the card's content lambda, so the header still shows but the
        // bulk bar and dividers are skipped when there is nothing to edit.
        if (lines.isEmpty()) {
            Text(
                text = "No items left on this request. Go back to pick products to restock.",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            return@RestockSectionCard
        }

        // The bar hands its chosen quantity straight to onSetAllQty, and the parent decides how
        // that applies to each line.
        RestockBulkQuantityBar(onApply = onSetAllQty)
        Spacer(Modifier.size(12.dp))

        // This leading divider separates the bulk bar from the first row.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // Each row's lambdas capture line.productId, so a row can only report changes for its own
        // product. compact is simply the inverse of isWide.
        lines.forEachIndexed { index, line ->
            RestockLineItemRow(
                line = line,
                compact = !isWide,
                onQtyChange = { onQtyChange(line.productId, it) },
                onRemove = { onRemove(line.productId) },
                onSelectUnit = { onSelectUnit(line.productId, it) },
            )
            // Dividers go only between rows. For three lines (lastIndex 2), they follow indices 0
            // and 1, leaving no trailing divider.
            if (index < lines.lastIndex) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }
    }
}
