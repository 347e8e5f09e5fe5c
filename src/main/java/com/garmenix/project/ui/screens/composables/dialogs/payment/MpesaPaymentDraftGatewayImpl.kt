/*
 * Keeps local records of M-Pesa payment attempts for an order through PaymentLocalRepository and
 * rebuilds an order's payment list from them. A new attempt is first looked up with
 * findExistingPendingAttempt and then saved as a PENDING row by persistPending or replacePending.
 * findResumablePendingPayment picks the latest pending attempt to resume. recoverDraftPayments
 * merges stored rows into the caller's list, collapsing duplicates by reference number or id and
 * keeping the entry with the strongest status.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.models.supabase.TransactionDetails
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult

class MpesaPaymentDraftGatewayImpl(
    private val paymentLocalRepository: PaymentLocalRepository
) : MpesaPaymentDraftGateway {

    /**
     * Returns the first row, in repository order, that is a PENDING M-Pesa payment for exactly
     * this amount and has a non-blank idempotency key. Returns null when nothing matches or the
     * repository lookup fails.
     */
    override suspend fun findExistingPendingAttempt(orderId: String, amount: Int): PaymentDomain? {
        return when (val payments = paymentLocalRepository.getPaymentsByOrderId(orderId)) {
            is DataResult.Success -> payments.data.firstOrNull {
                it.method == PaymentMethod.M_PESA &&
                    it.status == PaymentStatus.PENDING &&
                    it.paidAmount == amount &&
                    !it.idempotencyKey.isNullOrBlank()
            }
            else -> null
        }
    }

    override suspend fun persistPending(
        checkoutRequestId: String,
        idempotencyKey: String,
        amount: Int,
        totalAmount: Int,
        orderId: String,
        businessId: String,
        phoneNumber: String,
        isSynced: Boolean,
        paymentId: String
    ): DataResult<Boolean> {
        // Neither value can go negative: for a total of 1000, paying 700 leaves 300 due and 0
        // change, while paying 1200 leaves 0 due and 200 change.
        val balanceDue = if (amount >= totalAmount) {
            0
        } else {
            totalAmount - amount
        }
        val changeGiven = if (amount > totalAmount) {
            amount - totalAmount
        } else {
            0
        }

        val pendingPayment = PaymentDomain(
            paymentId = paymentId,
            orderId = orderId,
            businessId = businessId,
            totalAmount = totalAmount,
            paidAmount = amount,
            change = changeGiven,
            remainingAmount = balanceDue,
            method = PaymentMethod.M_PESA,
            status = PaymentStatus.PENDING,
            transactionDetails = TransactionDetails(
                referenceNumber = checkoutRequestId,
                accountNumber = phoneNumber,
                notes = "Pending M-Pesa confirmation"
            ),
            idempotencyKey = idempotencyKey,
            createdAt = OraClock.now(),
            updatedAt = OraClock.now()
        )

        // The isSynced flag and the insert's result are passed through unchanged.
        return paymentLocalRepository.insertPayment(pendingPayment, isSynced)
    }

    /**
     * The delete's result is not checked, so the insert runs whether or not a placeholder row
     * existed. The row is always stored with isSynced set to false.
     */
    override suspend fun replacePending(
        checkoutRequestId: String,
        idempotencyKey: String,
        amount: Int,
        totalAmount: Int,
        orderId: String,
        businessId: String,
        phoneNumber: String
    ): DataResult<Boolean> {
        // Remove the placeholder attempt stored under the idempotency key before saving the new one.
        paymentLocalRepository.deletePayment("mpesa-attempt:$idempotencyKey")

        // With a blank checkout request id, the row is stored under the same "mpesa-attempt:" id
        // that the delete above targets, so a later replace removes it.
        return persistPending(
            checkoutRequestId = checkoutRequestId,
            idempotencyKey = idempotencyKey,
            amount = amount,
            totalAmount = totalAmount,
            orderId = orderId,
            businessId = businessId,
            phoneNumber = phoneNumber,
            isSynced = false,
            paymentId = checkoutRequestId.ifBlank { "mpesa-attempt:$idempotencyKey" }
        )
    }

    /**
     * Picks the most recently touched pending M-Pesa attempt. A row with neither updatedAt nor
     * createdAt is ranked at the current time, so it counts as the newest.
     */
    override suspend fun findResumablePendingPayment(orderId: String): PaymentDomain? {
        return when (val payments = paymentLocalRepository.getPaymentsByOrderId(orderId)) {
            is DataResult.Success -> payments.data
                .filter { it.method == PaymentMethod.M_PESA && it.status == PaymentStatus.PENDING && !it.idempotencyKey.isNullOrBlank() }
                .maxByOrNull { it.updatedAt ?: it.createdAt ?: OraClock.now() }

            else -> null
        }
    }

    override suspend fun recoverDraftPayments(
        orderId: String,
        currentPayments: List<PaymentDomain>
    ): List<PaymentDomain> {
        return when (val result = paymentLocalRepository.getPaymentsByOrderId(orderId)) {
            is DataResult.Success -> {
                // Drops placeholder rows stored under an "mpesa-attempt:" id, as well as rows with
                // neither an id nor a reference number, so these never reach the merge.
                val localPayments = result.data.filter { payment ->
                    !payment.paymentId.startsWith("mpesa-attempt:") &&
                        (payment.paymentId.isNotBlank() || payment.transactionDetails.referenceNumber.orEmpty().isNotBlank())
                }

                // Returns an empty list both on a repository failure and when no local payments
                // remain, so callers cannot tell these apart from the result alone.
                localPayments
                    .takeIf { it.isNotEmpty() }
                    ?.let { mergeRestoredPayments(currentPayments, it) }
                    .orEmpty()
            }

            else -> emptyList()
        }
    }

    private fun mergeRestoredPayments(
        currentPayments: List<PaymentDomain>,
        localPayments: List<PaymentDomain>
    ): List<PaymentDomain> {
        // A LinkedHashMap keeps each key where it first appeared. Current payments are added
        // before local ones, so they hold their positions even when a local row replaces them.
        val merged = linkedMapOf<String, PaymentDomain>()

        (currentPayments + localPayments).forEach { candidate ->
            val normalizedCandidate = if (candidate.method == PaymentMethod.CASH && candidate.status == PaymentStatus.PENDING) {
                // A pending cash payment is treated as completed, so it outranks pending or failed
                // copies of the same key.
                candidate.copy(status = PaymentStatus.COMPLETED)
            } else {
                candidate
            }

            val key = paymentKey(normalizedCandidate)
            // Example: the current list holds a PENDING row keyed "reference:X" from time 5, and
            // storage holds a COMPLETED row with that key from time 3. Priority 3 beats 2, so the
            // completed row is kept even though it is older.
            val existing = merged[key]
            // Higher status priority wins; on equal priority the newer (or equally new) payment wins.
            if (existing == null || statusPriority(normalizedCandidate) > statusPriority(existing) ||
                (statusPriority(normalizedCandidate) == statusPriority(existing) && timestamp(normalizedCandidate) >= timestamp(existing))
            ) {
                merged[key] = normalizedCandidate
            }
        }

        return merged.values.toList()
    }

    private fun paymentKey(payment: PaymentDomain): String {
        return when {
            // The reference number takes precedence over the id, so rows that share a checkout
            // reference collapse even when their ids differ. Only rows with neither get the
            // fallback key built from timestamp, amount and method.
            payment.transactionDetails.referenceNumber.orEmpty().isNotBlank() -> "reference:${payment.transactionDetails.referenceNumber}"
            payment.paymentId.isNotBlank() -> "id:${payment.paymentId}"
            else -> "fallback:${payment.createdAt?.toEpochMilliseconds() ?: payment.updatedAt?.toEpochMilliseconds() ?: 0L}:${payment.paidAmount}:${payment.method.name}"
        }
    }

    /**
     * COMPLETED and PARTIALLY_PAID tie, so between those two only the timestamp decides. The when
     * covers every status without an else, so a new status value must be given a priority here.
     */
    private fun statusPriority(payment: PaymentDomain): Int {
        return when (payment.status) {
            PaymentStatus.COMPLETED -> 3
            PaymentStatus.PARTIALLY_PAID -> 3
            PaymentStatus.PENDING -> 2
            PaymentStatus.FAILED -> 1
            PaymentStatus.REFUNDED -> 1
        }
    }

    /**
     * A row with no timestamps counts as 0. Because ties go to the later candidate, it still
     * replaces an equally ranked, equally untimed entry.
     */
    private fun timestamp(payment: PaymentDomain): Long = (payment.updatedAt ?: payment.createdAt)?.toEpochMilliseconds() ?: 0L
}
