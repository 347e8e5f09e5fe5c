package com.garmenix.project.data.receipt

import com.garmenix.project.data.storage.LocalBrandingLogoStore
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.models.RestockDocumentBranding

/**
 * Branding-logo gating + read — the policy lives with the caching it needs. Each returns
 * the cached logo bytes for the document, or null when the logo is toggled off, unset, or
 * not yet cached on this device.
 */
suspend fun ReceiptDomain.invoiceLogoBytes(): ByteArray? =
    cachedLogo(logoOnInvoices)

/** Logo for a restock document — not gated by a per-document flag. */
suspend fun RestockDocumentBranding.logoBytes(): ByteArray? {
    // A blank URL or businessId returns null without touching storage.
    val url = logoUrl?.takeIf { it.isNotBlank() && businessId.isNotBlank() } ?: return null
    return LocalBrandingLogoStore.read(businessId, url)
}

suspend fun ReceiptDomain.printedLogoBytes(): ByteArray? =
    cachedLogo(logoOnReceipts)

private suspend fun ReceiptDomain.cachedLogo(enabled: Boolean): ByteArray? {
    val url = logoUrl?.takeIf { enabled && it.isNotBlank() && businessId.isNotBlank() } ?: return null
    // Reads the local store only and never downloads, so a logo not yet cached gives null.
    return LocalBrandingLogoStore.read(businessId, url)
}
