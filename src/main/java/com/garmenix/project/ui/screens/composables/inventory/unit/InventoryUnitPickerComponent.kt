/*
 * Renders an editable unit field with a dropdown of suggestions that depend on the text typed so
 * far. Both typing and picking send the unit out through onUnitChange, and the component itself
 * keeps only whether the menu is open. Each keystroke reopens the menu, but the menu shows only
 * while there is at least one suggestion. Picking an item closes the menu before calling
 * onUnitSelected, so the caller can act once the unit is set.
 */
package com.garmenix.project.ui.screens.composables.inventory.unit

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Shape
import com.garmenix.project.domain.utils.ProductUnits

/**
 * Unit field with suggestions for what is typed: typing edits the unit through [onUnitChange],
 * picking a suggestion sets it and calls [onUnitSelected]. The label reads the unit as it will be
 * shown with [quantity].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventoryUnitPickerComponent(
    selectedUnit: String,
    onUnitChange: (String) -> Unit,
    quantity: String,
    unitFocusRequester: FocusRequester,
    onUnitSelected: () -> Unit,
    shape: Shape,
    fieldColors: TextFieldColors,
) {
    // Held only in this composition, so the menu starts closed again whenever the field re-enters
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the current text, so the list follows each keystroke.
    val suggestions = ProductUnits.suggestionsFor(selectedUnit)
    // Requiring a non-empty list keeps an empty menu from opening, while expanded itself can stay
    // true until a dismiss or a pick.
    ExposedDropdownMenuBox(expanded = expanded && suggestions.isNotEmpty(), onExpandedChange = { expanded = it }) {
        // Typed text is cut to MAX_CUSTOM_LENGTH before it reaches the caller, so a longer paste
        // arrives truncated. A blank quantity gives the plain "Unit" label, and a quantity that
        // does not parse, such as "abc", is passed to label as 0.0.
        OutlinedTextField(
            value = selectedUnit,
            onValueChange = {
                onUnitChange(it.take(ProductUnits.MAX_CUSTOM_LENGTH))
                expanded = true
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(unitFocusRequester)
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable),
            label = { Text(if (quantity.isBlank()) "Unit" else "Unit (${ProductUnits.label(quantity.toDoubleOrNull() ?: 0.0, selectedUnit)})") },
            singleLine = true,
            shape = shape,
            colors = fieldColors,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        )
        // The same gate as the box, so the menu and the box agree on when the menu is visible.
        ExposedDropdownMenu(expanded = expanded && suggestions.isNotEmpty(), onDismissRequest = { expanded = false }) {
            // A pick first sets the unit, then closes the menu, then calls onUnitSelected.
            suggestions.forEach { unit ->
                DropdownMenuItem(
                    text = { Text(unit) },
                    onClick = {
                        onUnitChange(unit)
                        expanded = false
                        onUnitSelected()
                    },
                )
            }
        }
    }
}
