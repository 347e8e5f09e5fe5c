/*
 * One ledger row: a kind and amount for a business, with nullable customer, voucher, return, order
 * and refund fields, plus sync flags.
 */
package com.garmenix.project.database

data class CreditLedgerEntity(
    val id: String,
    val businessId: String,
    val customerId: String?,
    val voucherCode: String?,
    val kind: String,
    val amount: Double,
    val returnId: String?,
    val orderId: String?,
    val createdBy: String,
    val createdAt: String,
    val is_synced: Long,
    val sync_error: String?,
    val customerPhone: String?,
    val customerName: String?,
    val refundMethod: String?
)
