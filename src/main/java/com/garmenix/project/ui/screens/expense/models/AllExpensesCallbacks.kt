package com.garmenix.project.ui.screens.expense.models

/** View callbacks for the all-expenses screen. */
data class AllExpensesCallbacks(
    val onBack: () -> Unit,
    val onExport: () -> Unit,
    val onQueryChange: (AllExpensesQuery) -> Unit,
    val onOpenExpense: (String) -> Unit
)
