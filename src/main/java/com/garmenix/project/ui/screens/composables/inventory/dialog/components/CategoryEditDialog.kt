/*
 * Shows a dialog for editing one category's name, its parent and, for expense categories only, its
 * profit and coverage settings. The form keeps local state seeded from the given category and
 * writes nothing back until save, which hands onSave a copy with the flow, level and timestamp
 * recomputed from the chosen parent. The parent menu lists candidates from parentOptionsFor, so
 * the category and its descendants can never be picked. Menu rows and the anchor field both use
 * pathOf to show labels as full paths.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.OraExposedDropdownMenu
import com.garmenix.project.ui.screens.composables.common.OraTextField
import com.garmenix.project.ui.screens.expense.form.ExpenseCategoryProfitFields

@Composable
fun CategoryEditDialog(
    category: FacetFlowCategoryDomain,
    flowCategories: List<FacetFlowCategoryDomain>,
    onSave: (FacetFlowCategoryDomain) -> Unit,
    onDismiss: () -> Unit
) {
    // These states are remembered without keys, so they are seeded only on first composition; a
    // different category passed to the same dialog instance keeps the earlier edits.
    var categoryName by remember { mutableStateOf(category.categoryName) }
    var parentCategoryId by remember { mutableStateOf(category.parentCategoryId) }
    var countsInProfit by remember { mutableStateOf(category.countsInProfit) }
    // A null coverage shows as DAY in the form, but that default is only written back when the
    // category is an expense.
    var defaultCoverage by remember { mutableStateOf(category.defaultCoverage ?: ExpenseCoverage.DAY) }
    var expanded by remember { mutableStateOf(false) }

    // Recomputed only when the category or the list changes, since the descendant walk and path
    // sort scan the whole list.
    val parentOptions = remember(category, flowCategories) {
        parentOptionsFor(flowCategories, category)
    }
    // Null both for top level and for a parent id that is not in flowCategories, so saving in the
    // second case drops the parent and makes the category top level.
    val selectedParent = flowCategories.firstOrNull { it.id == parentCategoryId }

    // The blank check repeats the Save button's enabled rule because the keyboard Done action also
    // calls this lambda and bypasses the button.
    val saveCategory = {
        if (categoryName.isNotBlank()) {
            // Level is the parent's level plus one, e.g. a parent at level 2 gives 3, and no
            // parent gives 0; flowId follows the parent and otherwise keeps the category's own
            // value.
            onSave(
                category.copy(
                    categoryName = categoryName.trim(),
                    flowId = selectedParent?.flowId ?: category.flowId,
                    parentCategoryId = selectedParent?.id,
                    level = selectedParent?.level?.plus(1) ?: 0,
                    updatedAt = OraClock.now().toEpochMilliseconds(),
                    countsInProfit = countsInProfit,
                    defaultCoverage = if (category.facetType == FacetType.EXPENSE) defaultCoverage else category.defaultCoverage
                )
            )
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = saveCategory,
                enabled = categoryName.isNotBlank()
            ) { 
                Text("Save")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { 
                Text("Cancel")
            }
        },
        icon = {
            Icon(Icons.Default.Edit, contentDescription = null)
        },
        title = {
            Text("Edit category")
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Remembered inside the column so the same requester survives recomposition; the
                // effect below requests focus once, when the dialog first appears.
                val focusRequester = remember { FocusRequester() }
                // Every keystroke is passed through toTitleCase before it is stored, while
                // surrounding spaces are removed only at save.
                OraTextField(
                    value = categoryName,
                    onValueChange = { categoryName = toTitleCase(it) },
                    label = "Category name",
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { saveCategory() }),
                    focusRequester = focusRequester
                )
                LaunchedEffect(Unit) { focusRequester.requestFocus() }

                // The anchor and menu share the expanded flag; each choice sets it back to false
                // to close the menu.
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = it }
                ) {
                    // Read-only, so it only displays the selected parent's full path, or "Top
                    // level" when no parent is found.
                    OutlinedTextField(
                        value = selectedParent?.let { pathOf(flowCategories, it) } ?: "Top level",
                        onValueChange = {},
                        modifier = Modifier
                            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth(),
                        readOnly = true,
                        label = { Text("Parent category") },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                        }
                    )
                    OraExposedDropdownMenu(
                        expanded = expanded,
                        onDismiss = { expanded = false }
                    ) {
                        // Clearing the parent id makes the category top level, which gives level 0
                        // on save.
                        DropdownMenuItem(
                            text = { Text("Top level") },
                            onClick = {
                                parentCategoryId = null
                                expanded = false
                            }
                        )
                        parentOptions.forEach { option ->
                            DropdownMenuItem(
                                text = { Text(pathOf(flowCategories, option)) },
                                onClick = {
                                    parentCategoryId = option.id
                                    expanded = false
                                }
                            )
                        }
                    }
                }

                // The profit fields appear only for expense categories, matching the save rule
                // that only expenses take the edited coverage.
                if (category.facetType == FacetType.EXPENSE) {
                    ExpenseCategoryProfitFields(
                        countsInProfit = countsInProfit,
                        coverage = defaultCoverage,
                        onCountsInProfitChange = { countsInProfit = it },
                        onCoverageChange = { defaultCoverage = it }
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.surface
    )
}

// Candidate parents: every category except this one and its descendants, sorted by path.
private fun parentOptionsFor(
    flowCategories: List<FacetFlowCategoryDomain>,
    category: FacetFlowCategoryDomain
): List<FacetFlowCategoryDomain> {
    // Walks down the tree one generation per round, starting from the category itself. Example:
    // with A as the category, A → B → C, the first round finds B, the second finds C, and the
    // third finds nothing. excluded.add returns false for ids already seen, so a cycle in the data
    // cannot make the loop run forever.
    val excluded = mutableSetOf(category.id)
    var frontier = listOf(category.id)
    while (frontier.isNotEmpty()) {
        val children = flowCategories
            .filter { it.parentCategoryId in frontier && excluded.add(it.id) }
            .map { it.id }
        frontier = children
    }
    // Lowercasing the path makes the order ignore case, so "apparel" and "Apparel" sort next to
    // each other.
    return flowCategories
        .filterNot { it.id in excluded }
        .sortedBy { pathOf(flowCategories, it).lowercase() }
}

// Builds "Root › Child › Leaf", stopping on missing parents or cycles.
private fun pathOf(
    flowCategories: List<FacetFlowCategoryDomain>,
    category: FacetFlowCategoryDomain
): String {
    // Rebuilt on each call; if two categories share an id, the one later in the list wins.
    val byId = flowCategories.associateBy { it.id }
    val parts = mutableListOf<String>()
    var current: FacetFlowCategoryDomain? = category
    val seen = mutableSetOf<String>()
    // The loop ends when a parent id is missing from the map or an id repeats, so a cycle yields a
    // partial path instead of looping.
    while (current != null && seen.add(current.id)) {
        parts += current.categoryName
        current = current.parentCategoryId?.let(byId::get)
    }
    // Names are collected from leaf to root, e.g. [Leaf, Child, Root], and reversed to read root
    // first.
    return parts.asReversed().joinToString(" › ")
}
