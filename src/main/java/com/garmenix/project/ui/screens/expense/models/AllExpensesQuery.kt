package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.ui.screens.expense.ExpenseFilter

/** Everything the list screen interactively filters on. */
data class AllExpensesQuery(
    val search: String = "",
    val range: AllExpensesRange = AllExpensesRange.ALL,
    val filter: ExpenseFilter = ExpenseFilter(),
    val highestFirst: Boolean = false,
    val visible: Int = ALL_EXPENSES_PAGE_SIZE
)
