/*
 * Holds everything the expense screen shows as one immutable value; its defaults describe an idle
 * state with no error, no observed item, an empty expense stream, an empty money snapshot and a
 * default policy.
 */
package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.ui.utils.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * As a data class, equality and copy() compare and carry the expenseList Flow by reference, not
 * the list it emits, so the list must be collected separately.
 */
data class ExpenseUiState(
    val isLoading: Boolean = false,
    val dismissAfterSave: Boolean = false,
    val error: String? = null,
    val expenseItemObserved: ExpenseDomain? = null,
    val expenseList: Flow<List<ExpenseDomain>> = flowOf(emptyList()),
    val moneyInHand: MoneyInHandSnapshot = MoneyInHandSnapshot.empty,
    val expensePolicy: ExpensePolicyDomain = ExpensePolicyDomain(),
    val event: ExpenseEvent? = null,
) : UiState
