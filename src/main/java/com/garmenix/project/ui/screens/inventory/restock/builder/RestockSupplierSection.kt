/*
 * Renders the supplier card of the restock builder: a supplier dropdown, a need-by date field and
 * a notes field. The composable keeps only two local UI flags, for whether the dropdown is open
 * and whether the date dialog is shown. Every change to the request itself goes up through
 * onAction as a RestockBuilderAction, and the values shown are read back from state on the next
 * recomposition. isWide changes the card padding and switches the date and notes fields between a
 * side-by-side row and a stacked column.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.OraExposedDropdownMenu
import com.garmenix.project.ui.screens.composables.expense.SingleDatePickerDialog
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderAction
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderUiState
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The opt-in is needed because ExposedDropdownMenuBox and its menuAnchor modifier are experimental
 * Material3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RestockSupplierSection(
    state: RestockBuilderUiState,
    onAction: (RestockBuilderAction) -> Unit,
    isWide: Boolean,
    modifier: Modifier = Modifier
) {
    // Both flags live only in this composition through remember, so they survive recomposition but
    // reset when the composable leaves and re-enters the composition.
    var expanded by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }

    // The supplier is looked up by id. When selectedSupplierId is null or matches no supplier in
    // the list, the result is null. The field then gets an empty value and "None" is the item
    // marked as selected.
    val selectedSupplier = state.suppliers.firstOrNull { it.id == state.selectedSupplierId }
    // Recomputed on every recomposition from OraClock in the device's default time zone. It is
    // both the dialog's starting date when no need-by date is set and the lower bound of its
    // validator.
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    // Passed as the card's contentPadding: 20dp on wide layouts and 16dp otherwise.
    val verticalPadding = if (isWide) 20.dp else 16.dp

    RestockSectionCard(modifier = modifier, contentPadding = verticalPadding) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            RestockSectionIconBadge(
                icon = Icons.Default.LocalShipping,
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                iconTint = MaterialTheme.colorScheme.onSecondaryContainer
            )
            Column {
                Text(
                    "Supplier",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    "Optional — prefill contact details on the request",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        Spacer(Modifier.size(16.dp))

        // The box toggles expanded when the anchor is tapped. The field's own onClick also forces
        // it open, so either path shows the menu.
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = it }
        ) {
            // The anchor type PrimaryNotEditable marks the field as read-only, so tapping opens
            // the menu instead of a keyboard.
            RestockPickerField(
                label = "Supplier",
                value = selectedSupplier?.name.orEmpty(),
                placeholder = "Select supplier",
                icon = Icons.Default.Store,
                onClick = { expanded = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
                trailingIcon = Icons.Default.KeyboardArrowDown,
                tint = MaterialTheme.colorScheme.primary
            )
            OraExposedDropdownMenu(expanded = expanded, onDismiss = { expanded = false }) {
                // Choosing "None" sends SelectSupplier(null), which is how a chosen supplier is
                // cleared.
                MenuOptionItem(
                    label = "None",
                    selected = selectedSupplier == null,
                    onClick = {
                        onAction(RestockBuilderAction.SelectSupplier(null))
                        expanded = false
                    }
                )
                // Selection is compared by id, so a supplier stays checked even if state hands
                // back a new object with the same id.
                state.suppliers.forEach { supplier ->
                    MenuOptionItem(
                        label = supplier.name,
                        selected = selectedSupplier?.id == supplier.id,
                        onClick = {
                            onAction(RestockBuilderAction.SelectSupplier(supplier.id))
                            expanded = false
                        }
                    )
                }
                HorizontalDivider()
                // This item only closes the menu and sends ShowAddSupplierDialog. Showing that
                // dialog is up to whoever handles the action.
                MenuActionItem(
                    label = "New supplier",
                    icon = Icons.Default.Add,
                    onClick = {
                        expanded = false
                        onAction(RestockBuilderAction.ShowAddSupplierDialog)
                    }
                )
            }
        }

        Spacer(Modifier.size(16.dp))

        // Both branches render the same two fields with the same actions; only the modifiers
        // differ. weight(1f) splits the row equally, while fillMaxWidth stretches each field in
        // the column. A change to one branch must be mirrored in the other.
        if (isWide) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                RestockPickerField(
                    label = "Need by",
                    value = state.needByDate?.toString().orEmpty(),
                    placeholder = "Select date",
                    icon = Icons.Default.CalendarMonth,
                    onClick = { showDatePicker = true },
                    modifier = Modifier.weight(1f),
                    tint = MaterialTheme.colorScheme.tertiary
                )
                RestockNotesField(
                    label = "Notes",
                    value = state.notes,
                    onValueChange = { onAction(RestockBuilderAction.SetNotes(it)) },
                    placeholder = "Add a note (optional)",
                    icon = Icons.AutoMirrored.Filled.Notes,
                    modifier = Modifier.weight(1f),
                    tint = MaterialTheme.colorScheme.secondary
                )
            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                RestockPickerField(
                    label = "Need by",
                    value = state.needByDate?.toString().orEmpty(),
                    placeholder = "Select date",
                    icon = Icons.Default.CalendarMonth,
                    onClick = { showDatePicker = true },
                    modifier = Modifier.fillMaxWidth(),
                    tint = MaterialTheme.colorScheme.tertiary
                )
                RestockNotesField(
                    label = "Notes",
                    value = state.notes,
                    onValueChange = { onAction(RestockBuilderAction.SetNotes(it)) },
                    placeholder = "Add a note (optional)",
                    icon = Icons.AutoMirrored.Filled.Notes,
                    modifier = Modifier.fillMaxWidth(),
                    tint = MaterialTheme.colorScheme.secondary
                )
            }
        }
    }

    // The dialog is placed outside the card and appears only while showDatePicker is true. Both
    // dismissing it and picking a date clear the flag.
    if (showDatePicker) {
        SingleDatePickerDialog(
            selectedDate = state.needByDate ?: today,
            // Past dates can't be picked
            dateValidator = { it >= today },
            onDismiss = { showDatePicker = false },
            onDateSelected = {
                onAction(RestockBuilderAction.SetNeedByDate(it))
                showDatePicker = false
            }
        )
    }
}
