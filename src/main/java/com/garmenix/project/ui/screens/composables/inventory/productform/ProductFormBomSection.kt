/*
 * Shows the bill-of-materials part of the product form: a checkbox decides whether the product
 * needs one, and while it is on, a picker lets the user search raw materials, pick one, enter a
 * quantity and add it to a list. The shared data is ProductFormState, whose requiresBOM and
 * selectedRawMaterials are read here and replaced with new values. The picker's search text,
 * chosen material and quantity are remembered only while the picker is shown. The expected order
 * is: choose a material, type a quantity, then press Add or the keyboard's Done.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialSelectionDomain
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.OraExposedDropdownMenu

@Composable
fun ProductFormBomSection(
    state: ProductFormState,
    rawMaterials: List<RawMaterialDomain>
) {
    // Requires BOM Checkbox
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Both checking and unchecking clear selectedRawMaterials, so the list never keeps entries
        // from an earlier BOM session.
        Checkbox(
            checked = state.requiresBOM,
            onCheckedChange = {
                state.requiresBOM = it
                state.selectedRawMaterials = emptyList()
            }
        )
        Text("Requires Bill of Materials (BOM)")
    }

    // BOM Picker Section
    if (state.requiresBOM) {
        // Unchecking removes the picker from composition, which discards its remembered search,
        // selection and quantity.
        ProductFormBomPicker(
            state = state,
            rawMaterials = rawMaterials
        )
    }
}

@Composable
private fun ProductFormBomPicker(
    state: ProductFormState,
    rawMaterials: List<RawMaterialDomain>
) {
    // These four values survive recomposition but are recreated empty when the picker is shown
    // again.
    var expandedRawMaterialDropdown by remember { mutableStateOf(false) }
    var rawMaterialSearchQuery by remember { mutableStateOf("") }
    var selectedRawMaterial by remember { mutableStateOf<RawMaterialDomain?>(null) }
    var rawMaterialQuantity by remember { mutableStateOf("") }

    // Case-insensitive substring match on the name, keeping at most the first five matches in
    // input order. An empty query matches every name, so the menu then lists the first five raw
    // materials.
    val filteredRawMaterials = rawMaterials.filter {
        it.name.contains(rawMaterialSearchQuery, ignoreCase = true)
    }.take(5)

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The change callback flips the current flag rather than using the value it is given.
        ExposedDropdownMenuBox(
            expanded = expandedRawMaterialDropdown,
            onExpandedChange = { expandedRawMaterialDropdown = !expandedRawMaterialDropdown }
        ) {
            // Each keystroke opens the menu. The same text is both the search filter and, after a
            // pick, the chosen material's name.
            OutlinedTextField(
                value = rawMaterialSearchQuery,
                onValueChange = { 
                    rawMaterialSearchQuery = it
                    expandedRawMaterialDropdown = true
                },
                modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable),
                label = { Text("Search Raw Material") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expandedRawMaterialDropdown) }
            )
            // Dismissing clears the query but keeps selectedRawMaterial, so the quantity row stays
            // visible.
            OraExposedDropdownMenu(
                expanded = expandedRawMaterialDropdown,
                onDismiss = { expandedRawMaterialDropdown = false; rawMaterialSearchQuery = "" }
            ) {
                // Picking a material copies its name into the query, which then narrows the filter
                // to names containing it.
                filteredRawMaterials.forEach { rawMaterial ->
                    MenuOptionItem(
                        label = rawMaterial.name,
                        selected = rawMaterial == selectedRawMaterial,
                        onClick = {
                            selectedRawMaterial = rawMaterial
                            rawMaterialSearchQuery = rawMaterial.name
                            expandedRawMaterialDropdown = false
                        }
                    )
                }
            }
        }

        if (selectedRawMaterial != null) {
            // Adds only when the text parses to a number above zero. "2.5" adds 2.5. "0", "-1" or
            // "abc" change nothing and leave the input as typed.
            val addSelectedRawMaterial = {
                val qty = rawMaterialQuantity.toDoubleOrNull()
                if (selectedRawMaterial != null && qty != null && qty > 0) {
                    val selection = RawMaterialSelectionDomain(selectedRawMaterial!!, qty)
                    // Entries are keyed by raw material id. A new id is appended at the end, and a
                    // known id is replaced in place. For example, if Cotton 2.0 is listed, adding
                    // Cotton 3.0 gives Cotton 3.0 at the same position, so each id appears at most
                    // once.
                    state.selectedRawMaterials = if (state.selectedRawMaterials.none { it.rawMaterial.id == selection.rawMaterial.id }) {
                        state.selectedRawMaterials + selection
                    } else {
                        state.selectedRawMaterials.map {
                            if (it.rawMaterial.id == selection.rawMaterial.id) selection else it
                        }
                    }
                    // Clearing the selection hides the quantity row and empties the search, ready
                    // for the next material.
                    selectedRawMaterial = null
                    rawMaterialSearchQuery = ""
                    rawMaterialQuantity = ""
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label shows the chosen material's unit of measure, or nothing if it has
                // none.
                OutlinedTextField(
                    value = rawMaterialQuantity,
                    onValueChange = { rawMaterialQuantity = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Quantity (${selectedRawMaterial?.unitOfMeasure ?: ""})") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { addSelectedRawMaterial() }
                    )
                )
                // Enabled for any non-blank text; a value that fails the check in
                // addSelectedRawMaterial leaves the form unchanged on click.
                Button(
                    onClick = {
                        addSelectedRawMaterial()
                    },
                    enabled = selectedRawMaterial != null && rawMaterialQuantity.isNotBlank()
                ) { Text("Add") }
            }
        }

        // Selected Raw Materials List
        state.selectedRawMaterials.forEach { selection ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The quantity is printed as a Double, so an entry of 2 appears as 2.0.
                Text("${selection.rawMaterial.name}: ${selection.quantity} ${selection.rawMaterial.unitOfMeasure}", style = MaterialTheme.typography.bodyMedium)
                // Removes the entry whose id matches this row.
                IconButton(onClick = {
                    state.selectedRawMaterials = state.selectedRawMaterials.filterNot { it.rawMaterial.id == selection.rawMaterial.id }
                }) {
                    Icon(Icons.Default.Delete, "Remove")
                }
            }
        }
    }
}
