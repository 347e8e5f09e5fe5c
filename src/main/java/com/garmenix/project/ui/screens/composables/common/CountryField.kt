/*
 * Renders a country selector that cannot be typed into, so the value changes only by picking from
 * a dropdown. The caller owns the value and shows the default country while it is blank. Picking
 * an entry reports it through onValueChange and closes the menu, while the open or closed state
 * stays local.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/** Country shown when no value has been set. */
const val DEFAULT_COUNTRY = "Kenya"

/**
 * The dropdown lists exactly these entries, so adding a name here makes it selectable.
 */
private val supportedCountries = listOf("Kenya")

/**
 * Read-only country picker. Shows [DEFAULT_COUNTRY] while [value] is blank and
 * offers the supported countries in a dropdown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CountryField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    isError: Boolean = false
) {
    // Remembered so the menu stays open across recompositions, and reset when the field leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // For example, a value of "" or "  " displays "Kenya", but the caller's value stays blank
    // until an entry is picked.
    val shown = value.ifBlank { DEFAULT_COUNTRY }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = modifier
    ) {
        // The empty onValueChange is paired with readOnly, so only menu clicks change the value.
        OutlinedTextField(
            value = shown,
            onValueChange = {},
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth(),
            readOnly = true,
            label = { Text("Country") },
            leadingIcon = { Icon(Icons.Outlined.Public, null) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            isError = isError
        )
        OraExposedDropdownMenu(
            expanded = expanded,
            onDismiss = { expanded = false }
        ) {
            // Comparing against shown rather than value highlights the default entry even while
            // the value is blank.
            supportedCountries.forEach { country ->
                MenuOptionItem(
                    label = country,
                    selected = country == shown,
                    onClick = {
                        onValueChange(country)
                        expanded = false
                    }
                )
            }
        }
    }
}
