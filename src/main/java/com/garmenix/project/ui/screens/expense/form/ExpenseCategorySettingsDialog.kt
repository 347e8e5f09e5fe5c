/*
 * Shows a dialog that edits a draft of one expense category's profit flag and default coverage,
 * and returns the draft only when Save is pressed. The draft lives in local Compose state, which
 * ExpenseCategoryProfitFields changes through its two callbacks. Save passes a copy of the
 * category with both draft values to onSave, while Cancel and outside dismissal call onDismiss and
 * drop the draft.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage

/**
 * Settings dialog for a single expense category.
 *
 * Edits two flags of the category:
 *  - [FacetFlowCategoryDomain.countsInProfit]
 *  - [FacetFlowCategoryDomain.defaultCoverage] (falls back to [ExpenseCoverage.DAY] when unset)
 */
@Composable
fun ExpenseCategorySettingsDialog(
    category: FacetFlowCategoryDomain,
    onSave: (FacetFlowCategoryDomain) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on category.id, so the drafts reset only when a category with another id is shown, not
    // when the same category's fields change.
    var countsInProfit by remember(category.id) { mutableStateOf(category.countsInProfit) }
    var defaultCoverage by remember(category.id) {
        // A null coverage shows as DAY, and Save then writes DAY even if the user never touched
        // it.
        mutableStateOf(category.defaultCoverage ?: ExpenseCoverage.DAY)
    }

    // Neither button's handler closes the dialog itself, so the caller must stop showing it from
    // onSave or onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(category.categoryName) },
        text = {
            ExpenseCategoryProfitFields(
                countsInProfit,
                defaultCoverage,
                { countsInProfit = it },
                { defaultCoverage = it }
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(
                        category.copy(
                            countsInProfit = countsInProfit,
                            defaultCoverage = defaultCoverage
                        )
                    )
                }
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        containerColor = MaterialTheme.colorScheme.surface
    )
}
