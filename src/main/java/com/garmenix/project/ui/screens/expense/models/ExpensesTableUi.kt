/*
 * Expense table state: search text, rows, a count, a nullable selected id and sort, with onSort
 * defaulting to a no-op.
 */
package com.garmenix.project.ui.screens.expense.models

data class ExpensesTableUi(
    val search: String,
    val rows: List<ExpenseRowUi>,
    val total: Int,
    val selectedId: String?,
    val sort: ExpensesTableSort = ExpensesTableSort(),
    val onSort: (Int) -> Unit = {},
)
