/*
 * Shows a picker row labelled "Category" with the path that categoryIndex builds for the form's
 * categoryId, and hands onPickCategory and the current semantic colours to PickerRow.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.runtime.Composable

import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ExpenseCategorySection(
    form: ExpenseFormState,
    categoryIndex: ExpenseCategoryIndex,
    onPickCategory: () -> Unit
) {
    PickerRow("Category", categoryIndex.path(form.categoryId), onPickCategory, oraSemanticColors())
}
