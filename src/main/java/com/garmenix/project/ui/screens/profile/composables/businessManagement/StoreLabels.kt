/*
 * Maps store records and counts to display text and status colours: people counts, M-Pesa setup
 * state, store type names, addresses and shilling amounts. Each function is a standalone mapping
 * with no shared state, so they can be called in any order.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.ui.graphics.Color
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.MpesaAccountType
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus

internal fun peopleLabel(count: Int): String =
    if (count == 1) "1 person" else "$count people"

/**
 * Branches are tried in order and the first match wins. ACTIVE counts as live only when a
 * non-blank short code exists; otherwise it falls through to the mpesaEnabled check. For example,
 * TILL with code 12345 and ACTIVE gives the label "Till 12345".
 */
internal fun mpesaStatus(business: BusinessDomain): MpesaStatus {
    val shortCode = business.mpesaShortCode?.takeIf { it.isNotBlank() }
    val accountType = when (business.mpesaAccountType) {
        MpesaAccountType.PAYBILL -> "Paybill"
        MpesaAccountType.TILL -> "Till"
        MpesaAccountType.NONE -> null
    }
    // Missing parts are dropped, so NONE with no short code yields an empty string.
    val setupDetail = listOfNotNull(accountType, shortCode).joinToString(" ")

    return if (business.mpesaConfigStatus == MpesaConfigStatus.ACTIVE && shortCode != null) {
        MpesaStatus(
            color = Color(0xFF22C55E),
            label = setupDetail,
            detail = "$setupDetail · Live",
        )
    } else if (business.mpesaConfigStatus == MpesaConfigStatus.PENDING_VERIFICATION) {
        MpesaStatus(
            color = Color(0xFFF59E0B),
            label = "Waiting",
            detail = "Waiting for activation",
        )
    } else if (business.mpesaConfigStatus == MpesaConfigStatus.ERROR ||
        business.mpesaConfigStatus == MpesaConfigStatus.SUSPENDED
    ) {
        // ERROR becomes "Error" and SUSPENDED becomes "Suspended".
        val configStatus = business.mpesaConfigStatus.name.lowercase()
            .replaceFirstChar { it.uppercase() }
        MpesaStatus(
            color = Color(0xFFEF4444),
            label = configStatus,
            detail = configStatus,
        )
    } else if (business.mpesaEnabled) {
        // A blank setupDetail is filtered out so the detail never starts with a dangling
        // separator.
        MpesaStatus(
            color = Color(0xFFF59E0B),
            label = "Setup incomplete",
            detail = listOf(setupDetail, "Setup incomplete")
                .filter { it.isNotBlank() }
                .joinToString(" · "),
        )
    } else {
        MpesaStatus(
            color = Color(0xFF9CA3AF),
            label = "Not set up",
            detail = "Not set up",
        )
    }
}

internal fun storeTypeLabel(type: BusinessType): String =
    when (type) {
        BusinessType.RestaurantStore -> "Restaurant"
        BusinessType.Pharmacy        -> "Pharmacy"
        BusinessType.Supermarket     -> "Supermarket"
        BusinessType.Warehouse       -> "Warehouse"
        BusinessType.ManufacturingStore -> "Manufacturing"
        BusinessType.SalesStore      -> "Sales store"
    }

internal fun storeAddress(store: BusinessDomain): String {
    // Trimming first means whitespace-only fields count as missing.
    val street = store.addressStreet?.trim()?.takeIf { it.isNotEmpty() }
    val city = store.addressCity?.trim()?.takeIf { it.isNotEmpty() }
    val parts = listOfNotNull(street, city)
    // A street alone gives just the street, and with neither part the fallback text is returned.
    return parts.joinToString(", ").ifEmpty { "No address yet" }
}

/** Formats a whole-shilling amount with thousand separators, e.g. 48_500 -> "Ksh 48,500". */
internal fun formatKsh(amount: Int): String {
    val digits = amount.toString()
    // The digits are reversed so that chunks of three start at the ones place: 1234567 reverses to
    // 7654321, chunks to 765,432,1, and reverses back to 1,234,567.
    val grouped = digits.reversed().chunked(3).joinToString(",").reversed()
    return "Ksh $grouped"
}
