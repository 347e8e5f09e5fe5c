package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

/**
 * Per-business receipt/invoice branding.
 */
data class ReceiptBrandingDomain(
    val businessId: String = "",
    val logoUrl: String? = null,
    val logoOnReceipts: Boolean = true,
    val logoOnInvoices: Boolean = true,
    val logoOnEmails: Boolean = true,
    val accentColorHex: String = "#3B82F6",
    val footerNote: String = "Thank you for your business!",
    val updatedBy: String? = null,
    val updatedAt: Instant? = null,
)
