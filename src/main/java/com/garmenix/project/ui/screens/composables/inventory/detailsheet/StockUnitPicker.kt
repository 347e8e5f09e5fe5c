package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.screens.composables.catalog.components.ProductSellingUnitChips
import com.garmenix.project.ui.screens.composables.catalog.components.sellingUnitChipsMaxWidth

/** The exact base units one [entered] quantity of [unit] stands for (no unit → 1:1). */
fun stockInBaseUnits(entered: Double, unit: ProductSellingUnitDomain?): Double =
    Quantity.round(entered * (unit?.factor ?: 1.0))

/**
 * The restock `reason` describing what was counted and the resulting base-unit stock —
 * null when no counting unit is selected.
 */
fun restockReason(
    entered: Double,
    unit: ProductSellingUnitDomain?,
    baseUnit: String?
): String? = unit?.let {
    "Restocked ${ProductUnits.quantityWithUnit(entered, it.unit)} " +
        "(${ProductUnits.stockLabel(stockInBaseUnits(entered, it), baseUnit)})"
}

/**
 * Append the counted unit to a physical-count adjustment reason.
 * No unit selected → the reason is returned unchanged.
 */
fun adjustmentReasonWithCount(
    reason: String,
    entered: Double,
    unit: ProductSellingUnitDomain?
): String = unit?.let { "$reason · counted ${ProductUnits.quantityWithUnit(entered, it.unit)}" } ?: reason

/**
 * The counting-unit picker: a "Count in" label above a row of selectable unit chips.
 */
@Composable
fun StockUnitPicker(
    sellingUnits: List<ProductSellingUnitDomain>,
    selectedUnit: ProductSellingUnitDomain?,
    baseUnit: String?,
    onSelect: (String) -> Unit,
) {
    // Start alignment keeps the chips under the label, because the width bound can leave the chip
    // row narrower than the column.
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // This label is fixed and does not name the selected unit.
        Text("Count in", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        // The selected unit feeds stockInBaseUnits. With a factor of 12, entering 2 gives 24 base
        // units. With no unit, the entry is taken 1:1. Only the id is passed down, and a null
        // selectedUnit passes a null id.
        ProductSellingUnitChips(
            units = sellingUnits,
            selectedUnitId = selectedUnit?.id,
            baseUnit = baseUnit,
            onUnitSelected = onSelect,
            // Bounds the chip row to the shared chips max width.
            modifier = Modifier.widthIn(max = sellingUnitChipsMaxWidth),
        )
    }
}
