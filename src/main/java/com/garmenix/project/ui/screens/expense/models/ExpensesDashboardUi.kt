/*
 * Immutable snapshot of the expenses dashboard for one period: totals, today's and monthly
 * figures, an optional delta pill and money footer, and attention, category and row lists.
 */
package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.ui.screens.accounts.DeltaPill

data class ExpensesDashboardUi(
    val periodLabel: String,
    val total: Double,
    val deltaPill: DeltaPill?,
    val today: Double,
    val thisMonth: Double,
    val averagePerDay: Double,
    val transactions: Int,
    val money: ExpenseMoneyFooterUi?,
    val attention: List<AttentionUi>,
    val byCategory: List<CategoryShareUi>,
    val rows: List<ExpenseRowUi>,
    val previousName: String,
)
