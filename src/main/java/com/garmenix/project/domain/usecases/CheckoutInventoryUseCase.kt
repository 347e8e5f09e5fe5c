package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState

/**
 * Tag for this use case's log output.
 */
private const val TAG = "CheckoutInventoryUseCase"

/**
 * Domain interface for handling all inventory-related checkout operations.
 */
interface CheckoutInventoryUseCase {
    /**
     * Processes the items of an order.
     */
    suspend fun processOrderItems(order: OrderDomain): Double

    /**
     * Deducts BOM (Bill of Materials) quantities for order items.
     */
    suspend fun deductBOMForOrderItems(order: OrderDomain)

    /**
     * Restores BOM inventory for order items.
     */
    suspend fun restoreBOMForOrderItems(order: OrderDomain)

    /**
     * Completes payment for an order.
     */
    suspend fun completePayment(
        order: OrderDomain,
        paymentState: PaymentUiState,
        businessType: BusinessType,
        processPayments: (String, String) -> List<PaymentDomain>,
        updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>
    ): CheckoutResult

    /**
     * Saves an order for later checkout.
     */
    suspend fun saveOrderForLater(
        order: OrderDomain,
        paymentState: PaymentUiState,
        businessType: BusinessType,
        updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>
    ): CheckoutResult

    /**
     * Unlike the other save paths, this returns the order itself rather than a [CheckoutResult],
     * so it reports no stock or failure outcome.
     */
    suspend fun saveOrderWithoutPayment(
        order: OrderDomain,
        paymentState: PaymentUiState
    ): OrderDomain
}
