/*
 * Holds one credit ledger entry for a business with its kind, amount, creator and time; customer,
 * voucher, return, order and refund-method links are optional, and isSynced defaults to false.
 */
package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.PaymentMethod
import kotlin.time.Instant

data class CreditLedgerEntryDomain(
    val id: String,
    val businessId: String,
    val kind: CreditLedgerKind,
    val amount: Double,
    val createdBy: String,
    val createdAt: Instant,
    val customerId: String? = null,
    val voucherCode: String? = null,
    val returnId: String? = null,
    val orderId: String? = null,
    val customerPhone: String? = null,
    val customerName: String? = null,
    val refundMethod: PaymentMethod? = null,
    val isSynced: Boolean = false
)
