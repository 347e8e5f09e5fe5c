/*
 * Renders a stock-correction card for one inventory item, with all of its state held by the
 * caller: the typed quantity, the encoded reason string and the selected selling unit arrive as
 * parameters, and every edit goes back out through a callback. On each recomposition the typed
 * text is parsed, converted for products through the selected selling unit, and compared with the
 * current stock to get a rounded delta. That delta drives the preview wording, its colour and the
 * manager-approval gate. The reason is kept as a single string that StockCorrectionReason decodes
 * into a chip selection and, for OTHER, a free-text note. The Apply button and the note field's
 * Done key call onApply only when canApply holds.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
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
import com.garmenix.project.domain.models.StockCorrectionReason
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import kotlin.math.abs

/**
 * The caller must feed each callback's value back into the matching parameter, or the field, chips
 * and unit picker will not change. The three selling-unit parameters default to "no units", which
 * hides the picker and leaves the typed number as the quantity used for the comparison.
 */
@Composable
fun StockAdjustmentSection(
    item: InventoryDomain,
    adjustedQuantity: String,
    onAdjustedQuantityChange: (String) -> Unit,
    adjustmentReason: String,
    onAdjustmentReasonChange: (String) -> Unit,
    canApproveLargeNegativeAdjustment: Boolean,
    onApply: () -> Unit,
    onCancel: () -> Unit,
    sellingUnits: List<ProductSellingUnitDomain> = emptyList(),
    selectedUnit: ProductSellingUnitDomain? = null,
    onSelectUnit: (String) -> Unit = {}
) {
    // Raw material quantities keep any fraction here, so a stock of 7.6 counts as 7.6 for the
    // delta and for the "differs from current" check. Item types other than the two below count as
    // 0.0.
    val currentQuantity = when (item) {
        is ProductDomain -> item.currentStock
        is RawMaterialDomain -> item.quantity.toDouble()
        else -> 0.0
    }
    val currentProduct = item as? ProductDomain
    // This stays null for anything that is not a ProductDomain, so stock labels built from it get
    // a null unit.
    val baseUnit = currentProduct?.unit
    // Products parse through Quantity.parse, so they can take decimal input. Raw materials only
    // accept whole numbers through toIntOrNull, so typing "7.5" for a raw material gives null,
    // which hides the preview and disables Apply.
    val parsedRaw = adjustedQuantity.let {
        if (item is ProductDomain) Quantity.parse(it) else it.toIntOrNull()?.toDouble()
    }
    // For products, the typed number is passed through stockInBaseUnits with the selected selling
    // unit before any comparison, so the delta and checks below use the converted value, not the
    // raw text.
    val parsedQuantity = parsedRaw?.let {
        if (item is ProductDomain) stockInBaseUnits(it, selectedUnit) else it
    }
    // Rounding the difference keeps tiny leftovers from the subtraction from deciding whether the
    // preview reads as add, remove or no change. Example: current 12, typed 9 gives a delta of
    // -3.0, which is a removal.
    val delta = parsedQuantity?.let { Quantity.round(it - currentQuantity) }
    // The branch order matters. A null parse shows no preview at all, an exact zero delta reads
    // "No stock change", and any other negative delta falls to the remove branch, which labels the
    // absolute value.
    val previewText = when {
        parsedQuantity == null -> null
        delta == 0.0 -> "No stock change"
        (delta ?: 0.0) > 0 -> {
            "This correction will add ${ProductUnits.stockLabel(delta ?: 0.0, baseUnit)}."
        }

        else -> {
            "This correction will remove ${ProductUnits.stockLabel(abs(delta ?: 0.0), baseUnit)}."
        }
    }
    // The check is inclusive. Current 12 and typed 2 gives -10, which needs approval, while typed
    // 3 gives -9, which does not. Increases never need approval.
    val requiresManagerApproval = (delta ?: 0.0) <= -10.0
    // The flag only blocks when approval is needed and the caller says this account cannot grant
    // it. It also feeds both canApply and the warning line in the preview.
    val isBlockedByApproval = requiresManagerApproval && !canApproveLargeNegativeAdjustment
    // A blank reason string means no chip is selected. This also hides the OTHER note field below.
    val selectedReason = adjustmentReason.takeIf { it.isNotBlank() }
        ?.let { StockCorrectionReason.from(it) }
    val otherNote = StockCorrectionReason.noteOf(adjustmentReason)
    // Apply needs all of the following: a parsed quantity that is not negative, a value that
    // differs from the current stock, a decoded reason, a non-blank note when the reason is OTHER,
    // and no approval block. Zero is allowed, so stock can be corrected down to nothing.
    val canApply = parsedQuantity != null &&
        parsedQuantity >= 0.0 &&
        parsedQuantity != currentQuantity &&
        selectedReason != null &&
        (selectedReason != StockCorrectionReason.OTHER || otherNote.isNotBlank()) &&
        !isBlockedByApproval

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.35f)
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Icon(
                    imageVector = Icons.Default.Numbers,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.secondary
                )
                Column {
                    Text("Adjust Stock", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text(
                        "Set the real quantity and pick why it changed.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column {
                        Text("Current Stock", style = MaterialTheme.typography.labelSmall)
                        // Raw materials print their quantity and unitOfMeasure directly rather
                        // than going through ProductUnits. Other item types show "N/A".
                        Text(
                            when (item) {
                                is ProductDomain -> ProductUnits.stockLabel(item.currentStock, item.unit)
                                is RawMaterialDomain -> "${item.quantity} ${item.unitOfMeasure}"
                                else -> "N/A"
                            },
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    // This column appears only once the input parses. For products it is labelled
                    // with the base unit, because parsedQuantity has already been converted.
                    parsedQuantity?.let {
                        Column(horizontalAlignment = Alignment.End) {
                            Text("Correct Quantity", style = MaterialTheme.typography.labelSmall)
                            Text(
                                if (item is ProductDomain) ProductUnits.stockLabel(it, baseUnit) else formatQuantity(it),
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.secondary
                            )
                        }
                    }
                }
            }
            // The picker is shown only for products that have selling units, so raw materials
            // never get a unit choice.
            if (item is ProductDomain && sellingUnits.isNotEmpty()) {
                StockUnitPicker(sellingUnits, selectedUnit, item.unit, onSelectUnit)
            }
            // The quantity field passes the raw text straight to the caller. All parsing happens
            // above on the next recomposition, so invalid text is kept as typed and only disables
            // Apply.
            OutlinedTextField(
                value = adjustedQuantity,
                onValueChange = onAdjustedQuantityChange,
                label = {
                    Text(
                        if (selectedUnit != null) {
                            "Correct number of ${ProductUnits.label(2, selectedUnit.unit)}"
                        } else {
                            "Correct Quantity"
                        }
                    )
                },
                leadingIcon = { Icon(Icons.Default.Numbers, contentDescription = null) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Next
                ),
                colors = FormTokens.fieldColors(),
                modifier = Modifier.fillMaxWidth()
            )
            Text("Reason", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // For every enum entry, the chip passes a freshly encoded reason string. OTHER
                // carries the current note through, and every other reason passes an empty note,
                // which drops any note typed earlier.
                StockCorrectionReason.entries.forEach { reason ->
                    FilterChip(
                        selected = selectedReason == reason,
                        onClick = { onAdjustmentReasonChange(reason.stored(if (reason == StockCorrectionReason.OTHER) otherNote else "")) },
                        label = { Text(reason.label) }
                    )
                }
            }
            // The note field lives only while OTHER is decoded from the reason string, and its
            // text is read back out of that string through noteOf.
            if (selectedReason == StockCorrectionReason.OTHER) {
                // The first character is capitalised before encoding. If the encoded value comes
                // out blank, the OTHER label is stored instead, so the reason string never becomes
                // blank; otherwise clearing the note would deselect OTHER and remove this field
                // mid-edit.
                OutlinedTextField(
                    value = otherNote,
                    onValueChange = {
                        val note = it.replaceFirstChar { c -> c.uppercase() }
                        val saved = StockCorrectionReason.OTHER.stored(note)
                        onAdjustmentReasonChange(saved.ifBlank { StockCorrectionReason.OTHER.label })
                    },
                    label = { Text("What happened?") },
                    placeholder = { Text("e.g. Found two damaged bottles in the fridge") },
                    leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { if (canApply) onApply() }),
                    colors = FormTokens.fieldColors(),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The preview uses the error tint only for removals. Additions and the no-change
            // message share the primary tint.
            previewText?.let { preview ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = if ((delta ?: 0.0) < 0.0) {
                        MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f)
                    } else {
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f)
                    }
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("Preview", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(preview)
                        // The write-off note, and the approval warning inside it, appear only for
                        // negative deltas, matching the only case where isBlockedByApproval can be
                        // true.
                        if ((delta ?: 0.0) < 0.0) {
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(
                                "Removed stock shows in the Stock tracker as written off.",
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall
                            )
                            if (isBlockedByApproval) {
                                Spacer(modifier = Modifier.height(6.dp))
                                Text(
                                    "Corrections removing 10 or more units require a manager or owner account.",
                                    color = MaterialTheme.colorScheme.error,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
            // Both buttons take equal weight, so they split the row width evenly.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(
                    onClick = onCancel,
                    border = sheetOutlineBorder(),
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Cancel")
                }
                // This stays disabled until canApply holds, so onApply is only reached from valid
                // input. The Done key on the note field applies the same guard.
                Button(
                    onClick = onApply,
                    enabled = canApply,
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Apply Adjustment")
                }
            }
        }
    }
}
