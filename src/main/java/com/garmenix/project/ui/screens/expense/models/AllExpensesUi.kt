package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain

import kotlin.Pair

/** Intermediate carrying both the raw matching set and the rendered groups. */
data class AllExpensesUi(
    val matching: List<ExpenseDomain>,
    val groups: List<Pair<String, List<ExpenseRowUi>>>,
    val total: Double,
    val shown: Int
)
