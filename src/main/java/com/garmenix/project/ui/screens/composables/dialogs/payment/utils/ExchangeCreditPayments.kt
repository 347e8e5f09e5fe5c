/*
 * Builds the payment list for an exchange checkout by dropping every existing store credit payment
 * and putting one completed credit payment from the exchange at the front. With no exchange, or no
 * usable credit, only the non-credit payments are returned.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.utils

import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.utils.ExchangeSettlementCalculator
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.PaymentExchangeUi

/**
 * Replaces any store credit payments with the exchange's credit, placed first.
 * Only the credit up to `total` is used as a tender.
 */
fun List<PaymentDomain>.withExchangeCredit(
    exchange: PaymentExchangeUi?,
    total: Int,
): List<PaymentDomain> {
    val others = filterNot { it.method == PaymentMethod.STORE_CREDIT }
    if (exchange == null) return others
    // The credit used is capped at the total, and a negative total counts as zero; for example,
    // credit 500 against total 300 uses 300 and leaves 0 remaining.
    val used = minOf(exchange.credit, total.coerceAtLeast(0))
    if (used <= 0) return others

    val credit = PaymentDomain(
        paymentId = ExchangeSettlementCalculator.creditPaymentId(exchange.returnId),
        orderId = exchange.orderId,
        businessId = exchange.businessId,
        totalAmount = total,
        paidAmount = used,
        remainingAmount = (total - used).coerceAtLeast(0),
        method = PaymentMethod.STORE_CREDIT,
        status = PaymentStatus.COMPLETED,
    )
    // The credit goes first, ahead of the other payments kept in their existing order.
    return listOf(credit) + others
}
