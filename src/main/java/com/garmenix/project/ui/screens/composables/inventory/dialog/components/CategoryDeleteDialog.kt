/*
 * Shows a confirmation dialog for deleting one category and reports the user's choice through
 * onDelete. If the category has subcategories, two radio rows let the user either delete them too
 * or move them up, and the choice is kept in local remembered state that is read only when Delete
 * is pressed. A footer says where the category's records will go. Cancel and outside dismissal
 * both call onDismiss, and the deletion itself is left to the callbacks.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetType

/**
 * A null parentName means the category is at the top level, and both the move-up label and the
 * footer wording depend on it.
 */
@Composable
fun CategoryDeleteDialog(
    category: FacetFlowCategoryDomain,
    parentName: String?,
    onDelete: (deleteChildren: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Only matters when the category has subcategories: true deletes them too,
    // false moves them up into the parent.
    var deleteChildren by remember { mutableStateOf(false) }

    // A real parent name is quoted, so Shoes becomes "Shoes" in quotes; with no parent, plain text
    // is used instead.
    val parentLabel = if (parentName != null) "\"$parentName\"" else "no category"
    // Any facet type other than EXPENSE is worded as Items.
    val recordsWord = if (category.facetType == FacetType.EXPENSE) "Expenses" else "Items"

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onDelete(deleteChildren) },
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) { Text("Delete") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        icon = { Icon(Icons.Filled.Delete, contentDescription = null) },
        title = { Text("Delete \"${category.categoryName}\"?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Without subcategories no radio rows appear, so deleteChildren stays false and
                // Delete always reports false.
                if (category.hasChildren()) {
                    Text(
                        "It has ${category.children.size} subcategories. What should happen to them?",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // This uses the same null test as parentLabel, so the choice text and the
                    // footer name the same destination.
                    val moveUpLabel = if (parentName != null) {
                        "Move them up into \"$parentName\""
                    } else {
                        "Move them up to the top level"
                    }
                    // Both rows read one boolean in opposite senses, so exactly one of them is
                    // selected at any time.
                    DeleteChoiceRow(
                        label = moveUpLabel,
                        selected = !deleteChildren,
                        onSelect = { deleteChildren = false }
                    )
                    DeleteChoiceRow(
                        label = "Delete them too",
                        selected = deleteChildren,
                        onSelect = { deleteChildren = true }
                    )
                }
                // The footer always says records move to the parent; when deleteChildren is true,
                // that also covers the subcategories' records.
                Text(
                    text = if (deleteChildren) {
                        "$recordsWord in it and its subcategories will move to $parentLabel."
                    } else {
                        "$recordsWord in it will move to $parentLabel."
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    )
}

/**
 * Tapping anywhere on the row calls onSelect.
 */
@Composable
private fun DeleteChoiceRow(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The null onClick keeps the button from being a second click target, so the row's
        // selectable modifier handles taps and accessibility.
        RadioButton(selected = selected, onClick = null)
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}
