/*
 * Renders a restock form card for one inventory item and shows a live preview of the result before
 * the caller commits it. Every value comes in as a string or callback, so the caller owns the
 * quantity, price, lot and expiry state and decides what onApply does. This code only parses those
 * strings to draw the header summary, an optional unit picker, the input fields and the preview.
 * The selected selling unit's factor turns the entered amount into base units, and that converted
 * amount drives both the new-total and cost figures. Pharmacies get extra lot and expiry fields
 * and a keyboard flow that ends on the expiry field.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.FormTokens
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity

/**
 * Nothing is remembered here, so each keystroke must go out through onRestockQuantityChange and
 * come back in as restockQuantity before the field and preview update. buyingPrice has no input
 * field here and is read only by the preview. businessType defaults to SalesStore. An explicit
 * null behaves like any non-pharmacy type and hides the batch fields.
 */
@Composable
fun RestockSection(
    item: InventoryDomain,
    restockQuantity: String,
    onRestockQuantityChange: (String) -> Unit,
    buyingPrice: String,
    onApply: () -> Unit,
    onCancel: () -> Unit,
    businessType: BusinessType? = BusinessType.SalesStore,
    lotNumber: String = "",
    onLotNumberChange: (String) -> Unit = {},
    expiresAt: String = "",
    onExpiresAtChange: (String) -> Unit = {},
    // Multi-unit selection for products.
    sellingUnits: List<ProductSellingUnitDomain> = emptyList(),
    selectedUnit: ProductSellingUnitDomain? = null,
    onSelectUnit: (String) -> Unit = {},
) {
    // Base units added per 1 selected-unit.
    val unitFactor = selectedUnit?.factor ?: 1.0

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
            ),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Default.AddCircle,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
                Column {
                    Text(
                        "Restock Item",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "Add new inventory with updated pricing",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Read-only summary of the item as stored, before this restock is applied.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface,
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Products format currentStock with their base unit through
                    // ProductUnits.stockLabel. Raw materials join quantity and unitOfMeasure with
                    // a space. Any other InventoryDomain subtype shows "N/A".
                    val stockText =
                        when (item) {
                            is ProductDomain -> ProductUnits.stockLabel(item.currentStock, item.unit)
                            is RawMaterialDomain -> "${item.quantity} ${item.unitOfMeasure}"
                            else -> "N/A"
                        }
                    Column {
                        Text("Current Stock", style = MaterialTheme.typography.labelSmall)
                        Text(
                            text = stockText,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(horizontalAlignment = Alignment.End) {
                            Text("Selling Price", style = MaterialTheme.typography.labelSmall)
                            // Raw materials have no separate selling price, so their cost appears
                            // here and again under Buying Price. Other subtypes fall back to 0.0.
                            val sellingPrice =
                                when (item) {
                                    is ProductDomain -> item.sellingPrice
                                    is RawMaterialDomain -> item.cost
                                    else -> 0.0
                                }
                            Text(
                                toKsh(sellingPrice),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }

                        Column(horizontalAlignment = Alignment.End) {
                            Text("Buying Price", style = MaterialTheme.typography.labelSmall)
                            // This value comes from the stored item, not from the buyingPrice
                            // parameter the preview uses, so the header and the preview can show
                            // different prices while editing.
                            val buyingAmount =
                                when (item) {
                                    is ProductDomain -> item.buyingPrice
                                    is RawMaterialDomain -> item.cost
                                    else -> 0.0
                                }
                            Text(
                                toKsh(buyingAmount),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                }
            }

            // Unit picker for products that have selling units.
            if (item is ProductDomain && sellingUnits.isNotEmpty()) {
                // The picker appears only for products with at least one selling unit. unitFactor
                // still applies to whatever selectedUnit the caller passes, even when no picker is
                // shown.
                StockUnitPicker(
                    sellingUnits = sellingUnits,
                    selectedUnit = selectedUnit,
                    baseUnit = item.unit,
                    onSelect = onSelectUnit,
                )
            }

            OutlinedTextField(
                value = restockQuantity,
                onValueChange = onRestockQuantityChange,
                label = {
                    // E.g. "Box to add" instead of the generic "Quantity to Add".
                    Text(
                        if (selectedUnit != null) {
                            // The label text comes from ProductUnits.label for the selected unit,
                            // and only its first character is upper-cased.
                            val unitLabel = ProductUnits.label(2, selectedUnit.unit)
                            val capitalized =
                                unitLabel.replaceFirstChar { it.uppercase() }
                            "$capitalized to add"
                        } else {
                            "Quantity to Add"
                        },
                    )
                },
                leadingIcon = {
                    Icon(
                        Icons.Rounded.Add,
                        contentDescription = null,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        // Move on to the batch fields only for pharmacy.
                        imeAction =
                            if (businessType == BusinessType.Pharmacy) {
                                // With Next, the onDone action below never fires from this field,
                                // so a pharmacy user submits from the expiry field instead. Other
                                // business types submit straight from here.
                                ImeAction.Next
                            } else {
                                ImeAction.Done
                            },
                    ),
                keyboardActions =
                    KeyboardActions(
                        onDone = {
                            if (restockQuantity.isNotBlank()) onApply()
                        },
                    ),
                singleLine = true,
                colors = FormTokens.fieldColors(),
            )

            // Batch fields are shown only for pharmacies.
            if (businessType == BusinessType.Pharmacy) {
                // Lot and expiry strings pass through unchanged, with no format or date check
                // here, so the caller must validate expiresAt before storing it.
                OutlinedTextField(
                    value = lotNumber,
                    onValueChange = onLotNumberChange,
                    label = { Text("Lot number") },
                    placeholder = { Text("e.g. LOT-2042") },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Tag,
                            contentDescription = null,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    singleLine = true,
                    colors = FormTokens.fieldColors(),
                )
                // Its Done action mirrors the quantity field's non-pharmacy path and calls onApply
                // only when restockQuantity isn't blank, the same rule that enables the Update
                // Stock button.
                OutlinedTextField(
                    value = expiresAt,
                    onValueChange = onExpiresAtChange,
                    label = { Text("Expiry date") },
                    placeholder = { Text("e.g. 2026-09-30") },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.EventBusy,
                            contentDescription = null,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions =
                        KeyboardActions(
                            onDone = {
                                if (restockQuantity.isNotBlank()) onApply()
                            },
                        ),
                    singleLine = true,
                    colors = FormTokens.fieldColors(),
                )
            }

            // The preview appears as soon as any non-blank text is entered, including text that
            // doesn't parse as a number.
            if (restockQuantity.isNotBlank()) {
                // Entered quantity, in the selected unit.
                val shownQty =
                    (
                        if (item is ProductDomain) {
                            // Products go through Quantity.parse. The raw-material branch uses
                            // toIntOrNull, so "2.5" or "abc" gives null, and the elvis turns any
                            // null into 0.0 for the preview.
                            Quantity.parse(restockQuantity)
                        } else {
                            restockQuantity.toIntOrNull()?.toDouble()
                        }
                    ) ?: 0.0
                // Base units actually added = entered × unit factor.
                val additionalQuantity = Quantity.round(shownQty * unitFactor)
                // buyingPrice is treated as a price per base unit. Blank or unparseable text
                // yields 0.0, so the cost rows show zero rather than failing.
                val pricePerUnit = buyingPrice.toDoubleOrNull() ?: 0.0
                // Example: a product with 10 in stock, a selected box unit of factor 12 and "3"
                // entered gives an additionalQuantity of 36 and a new total of 46 base units.
                val currentQty =
                    when (item) {
                        is ProductDomain -> item.currentStock
                        is RawMaterialDomain -> item.quantity.toDouble()
                        else -> 0.0
                    }
                // The new total of a product is shown in its base unit.
                val newQuantity =
                    if (item is ProductDomain) {
                        // The sum goes through Quantity.round before ProductUnits.stockLabel
                        // formats it with the product's base unit.
                        ProductUnits.stockLabel(Quantity.round(currentQty + additionalQuantity), item.unit)
                    } else {
                        // Raw materials and other subtypes get a plain number from
                        // Quantity.format, with no unit text.
                        Quantity.format(currentQty + additionalQuantity)
                    }

                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                    ) {
                        Text(
                            "Preview",
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(4.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text("New Total Stock:")
                            Text(
                                newQuantity,
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // These rows appear only for a product with a selected unit. With no unit,
                        // unitFactor is 1.0 and Adds would just repeat the entered amount.
                        if (selectedUnit != null && item is ProductDomain) {
                            // Show how many base units this adds, and the buying price per
                            // selected unit.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text("Adds:")
                                Text(ProductUnits.stockLabel(additionalQuantity, item.unit), fontWeight = FontWeight.Bold)
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text("Buying price per ${ProductUnits.singular(selectedUnit.unit)}:")
                                // This scales the per-base-unit price up to one selected unit:
                                // buyingPrice "50" with factor 12 shows 600.
                                Text(toKsh(pricePerUnit * unitFactor), fontWeight = FontWeight.Bold)
                            }
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text("Total Cost:")
                            // Cost is base units times the per-base-unit price. With 36 base units
                            // at 50 it shows 1800, which matches 3 boxes × 600.
                            Text(
                                "${toKsh(additionalQuantity * pricePerUnit)}",
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Cancel only calls onCancel and clears nothing, so resetting the quantity, lot
                // and expiry strings is the caller's job.
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier.weight(1f),
                    border = sheetOutlineBorder(),
                ) { Text("Cancel") }
                // The button is enabled on any non-blank text, so onApply can run with a quantity
                // the preview parsed as 0. Checking the number is left to the caller's onApply.
                Button(
                    onClick = onApply,
                    modifier = Modifier.weight(1f),
                    enabled = restockQuantity.isNotBlank(),
                ) { Text("Update Stock") }
            }
        }
    }
}
