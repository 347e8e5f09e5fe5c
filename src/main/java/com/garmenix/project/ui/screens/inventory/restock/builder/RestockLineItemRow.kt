/*
 * Renders one restock line as a compact or full summary row, then, for products with selling
 * units, a chip picker and a label giving the order size in base units. Quantity edits and removal
 * go to the chosen summary composable, and unit picks go to onSelectUnit.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.ui.screens.composables.catalog.components.ProductSellingUnitChips
import com.garmenix.project.ui.screens.composables.catalog.components.sellingUnitChipsMaxWidth
import com.garmenix.project.ui.screens.inventory.restock.RestockLineUiItem

/**
 * The compact flag changes both the summary composable used and the left indent of the unit
 * section.
 */
@Composable
fun RestockLineItemRow(
    line: RestockLineUiItem,
    compact: Boolean,
    onQtyChange: (Double) -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    onSelectUnit: (String) -> Unit = {},
) {
    Column(modifier = modifier.fillMaxWidth()) {
        if (compact) {
            RestockLineItemCompactSummary(
                line = line,
                onQtyChange = onQtyChange,
                onRemove = onRemove,
            )
        } else {
            RestockLineItemSummary(
                line = line,
                onQtyChange = onQtyChange,
                onRemove = onRemove,
            )
        }
        // With no selling units the row is just the summary, and no chips or order label are
        // shown.
        if (line.sellingUnits.isNotEmpty()) {
            // The start padding lines the chips up under the summary text: RESTOCK_COMPACT_INDENT
            // in compact mode and 56.dp otherwise. The 12.dp bottom padding spaces this row from
            // the next.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = if (compact) RESTOCK_COMPACT_INDENT else 56.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 12.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // onSelectUnit defaults to a no-op, so tapping a chip does nothing unless the
                // caller passes a handler.
                ProductSellingUnitChips(
                    units = line.sellingUnits,
                    selectedUnitId = line.orderUnitId,
                    baseUnit = line.baseUnit,
                    onUnitSelected = onSelectUnit,
                    modifier = Modifier.widthIn(max = sellingUnitChipsMaxWidth),
                )
                // The label appears only once an order unit is set, and shows baseOrderQty
                // formatted by ProductUnits.stockLabel with the base unit.
                if (line.orderUnit != null) {
                    Text(
                        text = "Orders ${ProductUnits.stockLabel(line.baseOrderQty, line.baseUnit)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
