package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain

/** A starting point for the form — its label plus the field values it fills in. */
data class ExpensePresetUi(
    val label: String,
    val expense: ExpenseDomain
)
