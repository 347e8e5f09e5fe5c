/*
 * Shows an inventory item's key figures as a tinted card of stat chips. ItemStatsCard chooses a
 * padded Row or Column from isLargeScreen and places one ItemStatItem inside it. ItemStatItem
 * checks which item type it has been given and emits the StatChip entries for that type. Every
 * chip has weight(1f), so the chips split the width equally. Money values are formatted with
 * toKsh, and product stock with ProductUnits.quantityWithUnit.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.ProductUnits

/**
 * Stats overview card with responsive layout
 */
@Composable
fun ItemStatsCard(
    item: InventoryDomain,
    isLargeScreen: Boolean
) {
    // The card background is primaryContainer at 30% alpha, giving a light tint of the theme
    // colour instead of an opaque container.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
        )
    ) {
        // Each branch holds a single ItemStatItem, so the 24dp and 12dp spacing never separate any
        // siblings. The real difference is how ItemStatItem's width is set: weight(1f) inside the
        // Row, fillMaxWidth inside the Column.
        if (isLargeScreen) {
            // Horizontal layout for large screens
            Row(
                modifier = Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top
            ) {
                // With only one child in the Row, weight(1f) gives it all the width left after the
                // 16dp padding.
                ItemStatItem(item = item, modifier = Modifier.weight(1f))
            }
        } else {
            // Vertical layout for small screens
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The chips are still laid out horizontally inside ItemStatItem, so small screens
                // also show them side by side, just at full card width.
                ItemStatItem(
                    item = item,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Row of stat chips based on inventory type
 */
@Composable
fun ItemStatItem(
    item: InventoryDomain,
    modifier: Modifier = Modifier
) {
    // Each chip's weight(1f) divides this row equally. Two chips get half the width each, three
    // get a third each, and a single chip fills the whole row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The chips chosen differ by item type: products show price and stock, raw materials show
        // quantity, cost and reorder point, and expenses show amount and quantity.
        when (item) {
            is ProductDomain -> {
                StatChip(
                    label = "Selling Price",
                    value = item.sellingPrice.toKsh(),
                    icon = Icons.Default.AttachMoney,
                    modifier = Modifier.weight(1f)
                )
                // A service shows only its selling price, as one full-width chip. Any other
                // product adds stock and buying price, for three equal chips.
                if (!item.isService) {
                    // Stock goes through ProductUnits.quantityWithUnit, which pairs currentStock
                    // with the product's unit.
                    StatChip(
                        label = "Stock",
                        value = ProductUnits.quantityWithUnit(item.currentStock, item.unit),
                        icon = Icons.Default.Inventory,
                        modifier = Modifier.weight(1f)
                    )
                    StatChip(
                        label = "Buying Price",
                        value = item.buyingPrice.toKsh(),
                        icon = Icons.Default.MonetizationOn,
                        modifier = Modifier.weight(1f)
                    )
                }

            }

            is RawMaterialDomain -> {
                // Unlike product stock, this value is a plain string template joining quantity and
                // unitOfMeasure with one space, with no unit helper involved.
                StatChip(
                    label = "Quantity",
                    value = "${item.quantity} ${item.unitOfMeasure}",
                    icon = Icons.Default.Scale,
                    modifier = Modifier.weight(1f)
                )
                StatChip(
                    label = "Cost",
                    value = item.cost.toKsh(),
                    icon = Icons.Default.AttachMoney,
                    modifier = Modifier.weight(1f)
                )
                // The reorder point is shown with toString and has no unit attached.
                StatChip(
                    label = "Reorder",
                    value = item.reorderPoint.toString(),
                    icon = Icons.Default.Warning,
                    modifier = Modifier.weight(1f)
                )
            }

            is ExpenseDomain -> {
                StatChip(
                    label = "Amount",
                    value = item.amount.toDouble().toKsh(),
                    icon = Icons.Default.AttachMoney,
                    modifier = Modifier.weight(1f)
                )
                // The expense quantity is joined to its unit with the same template style used for
                // raw materials.
                StatChip(
                    label = "Quantity",
                    value = "${item.quantity} ${item.unit}",
                    icon = Icons.Default.Numbers,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
