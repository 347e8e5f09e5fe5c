package com.garmenix.project.ui.screens.composables.dialogs.payment.utils

import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus

/**
 * A payment counts as received when it is completed or partially paid.
 */
internal fun PaymentDomain.isSettled(): Boolean =
    status == PaymentStatus.COMPLETED || status == PaymentStatus.PARTIALLY_PAID

/**
 * Only settled payments count. An empty list, or one with nothing settled, gives 0.
 */
internal fun List<PaymentDomain>.receivedAmount(): Int =
    filter { it.isSettled() }.sumOf { it.paidAmount }

/**
 * Cash given back to the customer — a settled CASH tender that pushes the sale over its total gets
 * the surplus as change; other settled tenders keep their own change.
 */
internal fun List<PaymentDomain>.withChangeFor(total: Int): List<PaymentDomain> {
    var remaining = total
    return map { payment ->
        if (!payment.isSettled()) return@map payment
        val applied = if (payment.method == PaymentMethod.CASH) {
            (payment.paidAmount - remaining).coerceAtLeast(0)
        } else {
            payment.change
        }
        // List order matters, because remaining drops by the amount each tender kept. With a total
        // of 100, a 60 card payment then 50 in cash leaves 40 due, gives 10 in cash change, and
        // leaves 0.
        remaining = (remaining - (payment.paidAmount - applied)).coerceAtLeast(0)
        payment.copy(change = applied)
    }
}
