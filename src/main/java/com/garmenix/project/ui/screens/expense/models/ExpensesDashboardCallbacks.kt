/*
 * Bundles the dashboard's callbacks into one value so they travel together; opening an expense and
 * changing the period are the only ones taking an argument.
 */
package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.domain.models.PeriodSelection

data class ExpensesDashboardCallbacks(
    val onBack: () -> Unit,
    val onSearch: () -> Unit,
    val onAdd: () -> Unit,
    val onOpenExpense: (String) -> Unit,
    val onMovements: () -> Unit,
    val onPeriodChange: (PeriodSelection) -> Unit,
    val onViewAll: () -> Unit,
    /** Optional; null when the screen offers no such action. */
    val onApprovalLimit: (() -> Unit)? = null,
    val onCategories: (() -> Unit)? = null,
)
