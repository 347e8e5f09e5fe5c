package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.ui.screens.expense.models.ExpenseTopUp
import com.garmenix.project.ui.utils.UiAction

/**
 * Actions the expense screen can dispatch. [CreateExpense.imageBytes] is
 * optional and null when no image is attached.
 */
sealed interface ExpenseAction : UiAction {
    data class FetchExpenses(val businessId: String) : ExpenseAction

    /**
     * imageBytes is a ByteArray, so the generated equals and hashCode compare it by reference: two
     * actions holding identical bytes are not equal.
     */
    data class CreateExpense(
        val item: ExpenseDomain,
        val imageBytes: ByteArray? = null,
        val topUp: ExpenseTopUp? = null
    ) : ExpenseAction

    data class UpdateExpense(
        val item: ExpenseDomain,
        val topUp: ExpenseTopUp? = null,
        val userId: String? = null
    ) : ExpenseAction

    data class DeleteExpense(val businessId: String, val expenseId: String) : ExpenseAction

    /** Observes the "money in hand" value for a business and optional user. */
    data class ObserveMoneyInHand(
        val businessId: String,
        val userId: String?
    ) : ExpenseAction

    /**
     * Approve or reject [expense]: [approve] = true approves it,
     * [approve] = false rejects it.
     */
    data class DecideExpense(
        val expense: ExpenseDomain,
        val approve: Boolean,
        val userId: String
    ) : ExpenseAction

    /** Save the expense approval limit for the business. */
    data class SaveApprovalLimit(
        val businessId: String,
        val limit: Double?,
        val userId: String
    ) : ExpenseAction

    /**
     * Data objects are singletons that carry no data, so every dispatch of these is the same
     * instance.
     */
    data object DismissError : ExpenseAction
    data object ConsumeEvent : ExpenseAction
}
