package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain

/** ORA brand blue — the fallback document accent when no custom one may be used. */
const val ORA_BRAND_BLUE: String = "#3B82F6"

/**
 * Anchored, six digits only: "#FFF" or an alpha channel fails.
 */
private val HEX_COLOR = Regex("^#[0-9A-Fa-f]{6}$")

/** True for a normalised `#RRGGBB` string (after trimming). */
fun String.isHexColor(): Boolean = trim().matches(HEX_COLOR)

/**
 * Keeps the custom accent (uppercased) and logo only with growth access; otherwise falls back to
 * the brand blue and no logo.
 */
fun ReceiptSettings.forPlan(hasGrowthAccess: Boolean): ReceiptSettings {
    // Even with growth access, a malformed accent falls back to brand blue.
    val accent = accentColorHex.trim().takeIf { hasGrowthAccess && it.isHexColor() }?.uppercase()
    return copy(
        accentColorHex = accent ?: ORA_BRAND_BLUE,
        logoUrl = logoUrl.takeIf { hasGrowthAccess }.orEmpty(),
    )
}

/** Applies the branding fields from [branding]; without it the settings stay unchanged. */
fun ReceiptSettings.withBranding(branding: ReceiptBrandingDomain?): ReceiptSettings = branding?.let {
    // The accent is copied as given, not validated or uppercased here; a null logo URL becomes
    // empty.
    copy(
        footerNote = it.footerNote,
        accentColorHex = it.accentColorHex,
        logoUrl = it.logoUrl.orEmpty(),
        logoOnReceipts = it.logoOnReceipts,
        logoOnInvoices = it.logoOnInvoices,
        logoOnEmails = it.logoOnEmails,
    )
} ?: this

@JvmName("isHexColorOf")
fun isHexColor(text: String): Boolean = text.isHexColor()
@JvmName("forPlanOf")
fun forPlan(settings: ReceiptSettings, hasGrowthAccess: Boolean): ReceiptSettings = settings.forPlan(hasGrowthAccess)
@JvmName("withBrandingOf")
fun withBranding(settings: ReceiptSettings, branding: ReceiptBrandingDomain?): ReceiptSettings = settings.withBranding(branding)
