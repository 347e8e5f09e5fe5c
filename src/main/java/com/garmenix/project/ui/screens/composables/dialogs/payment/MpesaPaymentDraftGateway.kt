/*
 * Declares the storage contract for pending M-Pesa payment attempts: saving or replacing one per
 * order, finding pending ones again and merging recovered drafts into an order's payment list.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Persistence port for M-Pesa payment drafts.
 */
interface MpesaPaymentDraftGateway {
    /**
     * Unless given, paymentId comes from idempotencyKey, so a key of abc yields mpesa-attempt:abc
     * for every call with that key; isSynced starts false.
     */
    suspend fun persistPending(
        checkoutRequestId: String,
        idempotencyKey: String,
        amount: Int,
        totalAmount: Int,
        orderId: String,
        businessId: String,
        phoneNumber: String,
        isSynced: Boolean = false,
        paymentId: String = "mpesa-attempt:$idempotencyKey"
    ): DataResult<Boolean>

    /**
     * Takes the same fields as persistPending but no sync flag or payment id.
     */
    suspend fun replacePending(
        checkoutRequestId: String,
        idempotencyKey: String,
        amount: Int,
        totalAmount: Int,
        orderId: String,
        businessId: String,
        phoneNumber: String
    ): DataResult<Boolean>

    /**
     * Both lookups return a nullable payment; the next one also matches on amount.
     */
    suspend fun findResumablePendingPayment(orderId: String): PaymentDomain?
    suspend fun findExistingPendingAttempt(orderId: String, amount: Int): PaymentDomain?
    suspend fun recoverDraftPayments(orderId: String, currentPayments: List<PaymentDomain>): List<PaymentDomain>
}
