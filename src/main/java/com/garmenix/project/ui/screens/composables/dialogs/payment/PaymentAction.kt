/*
 * Defines every action the payment dialog can dispatch: a closed set of commands for payment
 * setup, M-Pesa and split payments, discounts, exchanges and store credit. Each action is an
 * immutable object or data class that carries its inputs, and all of them implement UiAction.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.TransactionDetails
import com.garmenix.project.ui.utils.UiAction

/**
 * Sealed, so a when over PaymentAction can cover every subtype without an else branch.
 */
sealed interface PaymentAction : UiAction {
    data object ConsumeEvent : PaymentAction
    data class TogglePaymentDialog(val show: Boolean) : PaymentAction
    data class UpdateSelectedPaymentMethod(val method: PaymentMethod?) : PaymentAction
    /**
     * Order defaults to null, so payment can start from a total alone.
     */
    data class InitializePayment(val totalAmount: Int, val order: OrderDomain? = null) : PaymentAction
    data class UpdateTotalAmount(val newTotal: Int) : PaymentAction
    /**
     * Amount and totalAmount are separate fields, so the sum charged here need not equal the order
     * total.
     */
    data class InitiateMpesaPayment(
        val phoneNumber: String,
        val amount: Int,
        val orderId: String,
        val businessId: String,
        val totalAmount: Int
    ) : PaymentAction
    /**
     * Takes the paid portion and the order total as separate values.
     */
    data class AddSplitPayment(
        val paidAmount: Int,
        val totalAmount: Int,
        val orderId: String,
        val businessId: String
    ) : PaymentAction
    data class RemoveSplitPayment(val payment: PaymentDomain) : PaymentAction
    data class UpdateTransactionDetails(val details: TransactionDetails) : PaymentAction
    data class ToggleDiscountDialog(val show: Boolean) : PaymentAction
    data class RefreshCheckoutDiscounts(val order: OrderDomain) : PaymentAction

    data object ReinitializePaymentStates : PaymentAction

    // ── Exchange / return money flow ───────────────────────────────────────
    data class SetExchangeLeftover(
        val choice: LeftoverMode,
        val refundMethod: PaymentMethod,
        val customerPhone: String,
        val customerName: String
    ) : PaymentAction
    /**
     * Carries no data, like ConsumeEvent and ReinitializePaymentStates.
     */
    data object CancelExchange : PaymentAction

    // ── Store credit ────────────────────────────────────────────────────────
    data class SetStoreCreditQuery(val query: String) : PaymentAction
    /**
     * Has no query field; the only query text in this set comes from SetStoreCreditQuery.
     */
    data class LookupStoreCredit(val businessId: String) : PaymentAction
    /**
     * Like AddSplitPayment, keeps the applied amount apart from the order total.
     */
    data class ApplyStoreCredit(
        val amount : Int,
        val totalAmount: Int,
        val orderId: String,
        val businessId: String
    ) : PaymentAction
}
