/*
 * Lists an "All expenses" entry first and then one entry per category, with the current choice in
 * semibold. Each click reports the choice and then calls onDismiss, so the caller closes the menu
 * after updating its filter.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Dropdown body listing expense categories as (id, label) pairs; null selects all expenses.
@Composable
fun ExpenseCategoryDropdownContent(
    categories: List<Pair<String, String>>,
    selectedCategoryId: String?,
    onSelectCategory: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    Column {
        // The null choice clears the category filter and is bold only while no category is
        // selected.
        DropdownMenuItem(
            text = { Text("All expenses", fontWeight = if (selectedCategoryId == null) FontWeight.SemiBold else null) },
            onClick = { onSelectCategory(null); onDismiss() },
        )
        // Categories are matched by id, so two pairs sharing an id would both show as selected.
        categories.forEach { (id, label) ->
            DropdownMenuItem(
                text = { Text(label, fontWeight = if (id == selectedCategoryId) FontWeight.SemiBold else null) },
                onClick = { onSelectCategory(id); onDismiss() },
            )
        }
    }
}
