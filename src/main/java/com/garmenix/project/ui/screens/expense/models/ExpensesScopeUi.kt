/*
 * Holds what scopes the expense views: the period selection, today's date and filter chips. The
 * category index, the current filter and a filter-change callback are optional; their defaults are
 * an index over an empty list, a fresh filter and a callback that ignores changes.
 */
package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.ui.screens.composables.accounts.dashboard.FilterChipUi
import com.garmenix.project.ui.screens.expense.ExpenseFilter
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import kotlinx.datetime.LocalDate

data class ExpensesScopeUi(
    val selection: PeriodSelection,
    val today: LocalDate,
    val chips: List<FilterChipUi>,
    val index: ExpenseCategoryIndex = ExpenseCategoryIndex(emptyList()),
    val filter: ExpenseFilter = ExpenseFilter(),
    val onFilterChange: (ExpenseFilter) -> Unit = {},
)
