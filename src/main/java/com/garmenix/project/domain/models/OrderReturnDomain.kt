package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.PaymentMethod
import kotlin.time.Instant

/**
 * A return against one order. Built without the optional arguments, it is an unsynced REFUND with
 * no exchange order, no kept credit, no ledger entries and no linked return request.
 */
data class OrderReturnDomain(
    val id: String,
    val businessId: String,
    val orderId: String,
    val returnedBy: String,
    val reason: String,
    /** What the customer walked away with — refund, exchange, or store credit. */
    val outcome: ReturnOutcome = ReturnOutcome.REFUND,
    val refundAmount: Double,
    val refundMethod: PaymentMethod,
    val refundReference: String?,
    val note: String?,
    val returnedAt: Instant,
    val lines: List<OrderReturnLineDomain>,
    val isSynced: Boolean = false,
    val syncError: String? = null,
    /** The exchange order opened alongside this return, if any. */
    val exchangeOrderId: String? = null,
    /** Amount handed to the customer as kept store credit — the promissory part of
     *  the refund; 0 when cash-only or no promissory credit was held. */
    val exchangeCredit: Double = 0.0,
    /** Kept store credit issued by this return and its allocations. */
    val ledger: List<CreditLedgerEntryDomain> = emptyList(),
    /** Server return-request id this payout settles. */
    val approvalRequestId: String? = null,
)
