/*
 * Holds one business's receipt branding: a logo link, Long flags for receipts, invoices and
 * emails, an accent colour, a footer and sync status.
 */
package com.garmenix.project.database

data class ReceiptBrandingEntity(
    val businessId: String,
    val logoUrl: String?,
    val logoOnReceipts: Long,
    val logoOnInvoices: Long,
    val logoOnEmails: Long,
    val accentColorHex: String,
    val footerNote: String,
    val updatedBy: String?,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
