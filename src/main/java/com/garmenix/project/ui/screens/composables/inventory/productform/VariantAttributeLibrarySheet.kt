/*
 * Shows a bottom sheet for picking one saved attribute type and some of its values, then handing
 * that choice back to the caller. The search text narrows the saved types by name, and each type
 * is drawn as a tappable card holding a chip for every value. Three remembered variables hold the
 * search text, the selected type and the picked values, and each tap handler rewrites them
 * together. Apply sends the selected type with the picked values, or with all of its values when
 * none were picked. Dismissing the sheet and adding a custom attribute are left to the caller's
 * callbacks.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.ui.theme.FormTokens

/**
 * The opt-in is needed because ModalBottomSheet and rememberModalBottomSheetState are marked
 * experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VariantAttributeLibrarySheet(
    savedTypes:  List<VariantAttributeTypeDomain>,
    fieldColors: TextFieldColors,
    onDismiss:   () -> Unit,
    onAddCustom: () -> Unit,
    onApply: (type: VariantAttributeTypeDomain, values: List<String>) -> Unit
) {
    var librarySearch       by remember { mutableStateOf("") }
    var selectedLibraryType by remember { mutableStateOf<VariantAttributeTypeDomain?>(null) }
    // This set only has meaning for selectedLibraryType. Every handler that changes the type also
    // empties or replaces the set, so it never keeps values from an earlier type.
    var selectedLibraryValues by remember { mutableStateOf(setOf<String>()) }

    // Skipping the partially expanded state makes the sheet open at full height instead of
    // stopping halfway.
    val attrLibrarySheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState       = attrLibrarySheetState
    ) {
        // The filter is keyed on both inputs, so it runs again only when the saved list or the
        // query changes. A query made only of spaces counts as blank and shows every type, and
        // "col" matches "Color" because case is ignored.
        val filteredTypes = remember(savedTypes, librarySearch) {
            if (librarySearch.isBlank()) savedTypes
            else savedTypes.filter { it.name.contains(librarySearch, ignoreCase = true) }
        }

        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Attribute Library", style = MaterialTheme.typography.titleMedium)

            OutlinedTextField(
                value         = librarySearch,
                onValueChange = { librarySearch = it },
                modifier      = Modifier.fillMaxWidth(),
                placeholder   = { Text("Search attributes...") },
                singleLine    = true,
                shape         = FormTokens.inputShape,
                colors        = fieldColors
            )

            // This text shows whenever the filtered list is empty, which includes a search that
            // matches nothing.
            if (filteredTypes.isEmpty()) {
                Text(
                    "No saved attributes yet. Add a custom one below.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                // A weight with fill = false lets the list grow only as tall as its content, up to
                // the space left in the Column, so the button row below stays on screen.
                LazyColumn(
                    modifier            = Modifier.weight(1f, fill = false),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(filteredTypes.size) { i ->
                        val type = filteredTypes[i]
                        // Selection is compared by id rather than by object. A selected type
                        // therefore stays selected while the search hides it, and Apply stays
                        // enabled for it.
                        val isThisSelected = selectedLibraryType?.id == type.id
                        // Tapping a card toggles its selection and clears the picked values either
                        // way. Reselecting a card therefore starts with no values picked.
                        Surface(
                            onClick  = {
                                selectedLibraryType   = if (isThisSelected) null else type
                                selectedLibraryValues = emptySet()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape    = RoundedCornerShape(12.dp),
                            color    = if (isThisSelected)
                                MaterialTheme.colorScheme.primaryContainer
                            else
                                MaterialTheme.colorScheme.surfaceContainerLow
                        ) {
                            Column(
                                Modifier.padding(12.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Text(
                                    type.name,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = if (isThisSelected) MaterialTheme.colorScheme.onPrimaryContainer
                                    else MaterialTheme.colorScheme.onSurface
                                )
                                FlowRow(
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalArrangement   = Arrangement.spacedBy(4.dp)
                                ) {
                                    type.values.forEach { value ->
                                        val isValueSelected = value in selectedLibraryValues
                                        // A chip can be tapped while its card is not selected. The
                                        // handler below handles that case so that values from two
                                        // different types never mix.
                                        FilterChip(
                                            selected = isValueSelected,
                                            onClick  = {
                                                if (!isThisSelected) {
                                                    // Tapping a chip on another card switches to that
                                                    // type and starts the set with just this value,
                                                    // dropping any picks from the previous type.
                                                    selectedLibraryType   = type
                                                    selectedLibraryValues = setOf(value)
                                                } else {
                                                    // Within the selected type, the tap toggles the
                                                    // value. From {S}, tapping M gives {S, M}, and
                                                    // tapping S again then gives {M}.
                                                    selectedLibraryValues = if (isValueSelected)
                                                        selectedLibraryValues - value
                                                    else
                                                        selectedLibraryValues + value
                                                }
                                            },
                                            label    = {
                                                Text(value, style = MaterialTheme.typography.labelSmall)
                                            },
                                            leadingIcon = if (isValueSelected) {
                                                { Icon(Icons.Default.Check, null, modifier = Modifier.size(14.dp)) }
                                            } else null
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment     = Alignment.Top
            ) {
                // This only calls onAddCustom. It does not close the sheet or change the current
                // selection.
                OutlinedButton(
                    onClick  = onAddCustom,
                    modifier = Modifier.weight(1f)
                ) {
                    Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("Add Custom")
                }
                Button(
                    onClick = {
                        val selected = selectedLibraryType
                        if (selected != null) {
                            // An empty pick means the whole type is applied. For example, a type
                            // with S, M and L and nothing picked sends [S, M, L]. Otherwise the
                            // picked values are sent in the order they were tapped, which may
                            // differ from the type's own order.
                            onApply(
                                selected,
                                if (selectedLibraryValues.isEmpty()) selected.values
                                else selectedLibraryValues.toList()
                            )
                        } else {
                            // The button is disabled while no type is selected, so this branch
                            // only dismisses the sheet through the caller.
                            onDismiss()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled  = selectedLibraryType != null
                ) {
                    Text("Apply")
                }
            }
        }
    }
}
