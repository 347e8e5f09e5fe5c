/*
 * Carries one business's receipt branding settings, mapped to snake_case keys by
 * kotlinx.serialization; when a key is missing from the decoded input, the field takes the default
 * declared here.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class ReceiptBrandingDto(
    @SerialName("business_id")
    val businessId: String,
    @SerialName("logo_url")
    val logoUrl: String? = null,
    @SerialName("logo_on_receipts")
    val logoOnReceipts: Boolean = true,
    @SerialName("logo_on_invoices")
    val logoOnInvoices: Boolean = true,
    @SerialName("logo_on_emails")
    val logoOnEmails: Boolean = true,
    @SerialName("accent_color_hex")
    val accentColorHex: String = "#3B82F6",
    @SerialName("footer_note")
    val footerNote: String = "Thank you for your business!",
    @SerialName("updated_by")
    val updatedBy: String? = null,
    @SerialName("updated_at")
    @Contextual
    val updatedAt: Instant? = null
)
