/*
 * Holds the sender details shown on the restock PDF, with defaults for an empty branding, and
 * turns the phone and address fields into display lines.
 */
package com.garmenix.project.domain.models

import com.garmenix.project.domain.utils.formatKenyanMobile

/**
 * Supplier-facing sender identity for the restock PDF.
 */
data class RestockDocumentBranding(
    val businessId: String = "",
    val businessName: String = "",
    val phone: String? = null,
    val address: String? = null,
    val email: String? = null,
    val accentColorHex: String = "#3B82F6",
    val logoUrl: String? = null
) {
    /**
     * A null or blank phone returns null without calling the formatter.
     */
    fun getPhoneLabel(): String? =
        phone?.takeIf { it.isNotBlank() }?.let(::formatKenyanMobile)

    /**
     * Only nulls are dropped, so a blank address or email still yields a line; the order is
     * address, then phone, then email.
     */
    fun getContactLines(): List<String> = listOfNotNull(
        address,
        getPhoneLabel()?.let { "Tel: $it" },
        email
    )
}
