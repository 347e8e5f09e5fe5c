package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain

import kotlinx.coroutines.flow.FlowCollector

/** Puts each expense-policy update into the screen state. */
internal class MoneyInHandPolicyCollector(
    private val model: ExpenseScreenModel
) : FlowCollector<ExpensePolicyDomain> {
    override suspend fun emit(value: ExpensePolicyDomain) {
        // Each policy emission replaces expensePolicy outright; earlier policies are not merged.
        model.updateState { it.copy(expensePolicy = value) }
    }
}
