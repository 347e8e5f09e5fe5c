@file:JvmName("RestockDocumentBrandingUseCaseKt")

package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.utils.isHexColor

/**
 * Kept free of repositories so the mapping can be tested directly. Example: street " Main St " and
 * a blank city give address "Main St"; both missing give null. A lowercase accent passing
 * isHexColor is uppercased; without access "#3B82F6" is used.
 */
internal fun restockDocumentBranding(
    businessId: String,
    fallbackName: String,
    business: BusinessDomain?,
    branding: ReceiptBrandingDomain?,
    hasGrowthAccess: Boolean,
): RestockDocumentBranding = RestockDocumentBranding(
    businessId = businessId,
    // The business name wins over the caller-provided fallback unless blank.
    businessName = business?.name?.ifBlank { fallbackName } ?: fallbackName,
    phone = business?.contactPhone?.trim()?.ifEmpty { null },
    address = listOfNotNull(business?.addressStreet, business?.addressCity)
        .map(String::trim)
        .filter(String::isNotEmpty)
        .joinToString(", ")
        .ifEmpty { null },
    email = business?.contactEmail?.trim()?.ifEmpty { null },
    // Accent color only with growth access and a valid hex color,
    // otherwise the default color.
    accentColorHex = branding?.accentColorHex
        ?.trim()
        ?.takeIf { hasGrowthAccess && it.isHexColor() }
        ?.uppercase()
        ?: "#3B82F6",
    // Logo only with growth access.
    logoUrl = branding?.logoUrl?.takeIf { hasGrowthAccess && it.isNotBlank() },
)
