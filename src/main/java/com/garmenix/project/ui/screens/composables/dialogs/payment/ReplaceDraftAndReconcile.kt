/*
 * Both steps receive the checkout request id taken from paymentResult, along with the same order,
 * business, phone and amount values. Only the draft replacement also receives the idempotencyKey.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.PaymentResult

/**
 * Replaces the pending draft with the STK checkout request and starts reconciliation.
 */
internal suspend fun PaymentScreenModel.replaceDraftAndReconcile(
    paymentResult: PaymentResult,
    idempotencyKey: String,
    amount: Int,
    totalAmount: Int,
    orderId: String,
    businessId: String,
    phoneNumber: String,
) {
    replacePendingDraft(
        checkoutRequestId = paymentResult.checkoutRequestId,
        idempotencyKey = idempotencyKey,
        amount = amount,
        totalAmount = totalAmount,
        businessId = businessId,
        orderId = orderId,
        phoneNumber = phoneNumber,
    )
    // This starts only after replacePendingDraft has returned, and the requested amount is passed
    // on as expectedAmount.
    startMpesaReconciliation(
        checkoutRequestId = paymentResult.checkoutRequestId,
        expectedAmount = amount,
        orderId = orderId,
        businessId = businessId,
        phoneNumber = phoneNumber,
        totalAmount = totalAmount,
    )
}
