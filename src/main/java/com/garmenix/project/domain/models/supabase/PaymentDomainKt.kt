@file:JvmName("PaymentDomainKt")

package com.garmenix.project.domain.models.supabase

/**
 * Net money actually collected against this payment. A completed/partially-paid payment records
 * the amount handed over (paidAmount) and any change given back, so the money actually kept is the
 * difference, never below 0. Non-collected statuses never contribute.
 */
fun PaymentDomain.netPaidAmount(): Int =
    when (status) {
        // Paid 1000 with change 200 nets 800; change above the paid amount nets 0.
        PaymentStatus.COMPLETED, PaymentStatus.PARTIALLY_PAID ->
            (paidAmount - change).coerceAtLeast(0)
        // REFUNDED contributes nothing even if money was once collected.
        PaymentStatus.PENDING, PaymentStatus.FAILED, PaymentStatus.REFUNDED -> 0
    }

/** Human label for a tender. */
fun PaymentMethod.displayLabel(): String =
    when (this) {
        PaymentMethod.CASH -> "Cash"
        PaymentMethod.M_PESA -> "M-Pesa"
        PaymentMethod.STORE_CREDIT -> "Store credit"
        PaymentMethod.OTHER -> "Other"
    }

@JvmName("displayLabelOf")
fun displayLabel(method: PaymentMethod): String = method.displayLabel()
