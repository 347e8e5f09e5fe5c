/*
 * Lays out a picked variant as one full-width row: a text column with the label, an optional SKU
 * and the formatted price on the left, and a quantity stepper pinned to the right. The stepper
 * receives the quantity, the canAdd flag, the colors and both callbacks unchanged, so this row
 * keeps no count of its own.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * The matched variant of the picker: its label, SKU and tier price on the left, the quantity
 * stepper on the right.
 */
@Composable
internal fun VariantSelectionSummary(
    label: String,
    sku: String?,
    price: Double,
    quantity: Double,
    canAdd: Boolean,
    colors: OraSemanticColors,
    onDecrement: () -> Unit,
    onIncrement: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this column all the spare width, so a long label wraps here instead of
        // pushing the stepper off the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(label, color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // A null SKU and a blank SKU both skip this line, so the column then holds two texts
            // instead of three.
            if (!sku.isNullOrBlank()) {
                Text("SKU $sku", color = colors.muted, fontSize = 12.sp)
            }
            Text(formatCurrency(price), color = colors.text, fontSize = 14.sp)
        }
        // The decrement and increment callbacks are renamed to onDecrease and onIncrease but
        // passed on as they are.
        VariantQuantityStepper(
            quantity = quantity,
            canAdd = canAdd,
            colors = colors,
            onDecrease = onDecrement,
            onIncrease = onIncrement,
        )
    }
}
