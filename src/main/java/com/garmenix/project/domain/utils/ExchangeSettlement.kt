package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain

/**
 * The money impact of a settled exchange (store credit used, and what was left
 * over) and the [OrderReturnDomain] to persist for it.
 */
data class ExchangeSettlement(
    /** Credit redeemed against the replacement order (the amount the
     *  [credit payment][creditPayment] records). */
    val creditUsed: Double,
    /** Credit that exceeded the replacement order total. */
    val leftover: Double,
    /** The return row to persist: refund fields, credit amount and the
     *  credit ledger. */
    val orderReturn: OrderReturnDomain,
    /** The synthetic payment crediting the replacement order, or null
     *  when no credit was used. */
    val creditPayment: PaymentDomain?
)
