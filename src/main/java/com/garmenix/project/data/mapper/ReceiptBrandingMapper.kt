/*
 * Converts a business's receipt branding settings between domain, local entity and remote DTO. The
 * entity encodes the three logo flags as Longs and updatedAt as a string, while the DTO carries
 * them unchanged. logoUrlsByBusiness skips null or blank logo URLs. If a business appears twice,
 * toMap keeps the later entry.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.ReceiptBrandingEntity
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.sources.remote.supabase.models.ReceiptBrandingDto
import kotlin.time.Instant

/**
 * The caller chooses is_synced through isSynced, for example false for a local edit not yet sent.
 * sync_error is always reset to null.
 */
fun ReceiptBrandingDomain.toLocal(isSynced: Boolean): ReceiptBrandingEntity =
    ReceiptBrandingEntity(
        businessId = businessId,
        logoUrl = logoUrl,
        logoOnReceipts = if (logoOnReceipts) 1L else 0L,
        logoOnInvoices = if (logoOnInvoices) 1L else 0L,
        logoOnEmails = if (logoOnEmails) 1L else 0L,
        accentColorHex = accentColorHex,
        footerNote = footerNote,
        updatedBy = updatedBy,
        updatedAt = updatedAt?.toString(),
        is_synced = if (isSynced) 1L else 0L,
        sync_error = null,
    )

/**
 * Any nonzero flag reads as true, so 2L gives true here, unlike the raw material mapper. An
 * updatedAt string that cannot be parsed becomes null instead of throwing.
 */
fun ReceiptBrandingEntity.toDomain(): ReceiptBrandingDomain = ReceiptBrandingDomain(
    businessId = businessId,
    logoUrl = logoUrl,
    logoOnReceipts = logoOnReceipts != 0L,
    logoOnInvoices = logoOnInvoices != 0L,
    logoOnEmails = logoOnEmails != 0L,
    accentColorHex = accentColorHex,
    footerNote = footerNote,
    updatedBy = updatedBy,
    updatedAt = updatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
)

/**
 * The DTO and the domain model share field types, so this is a straight copy, mirrored by the
 * DTO-to-domain mapper below.
 */
fun ReceiptBrandingDomain.toDto(): ReceiptBrandingDto = ReceiptBrandingDto(
    businessId = businessId,
    logoUrl = logoUrl,
    logoOnReceipts = logoOnReceipts,
    logoOnInvoices = logoOnInvoices,
    logoOnEmails = logoOnEmails,
    accentColorHex = accentColorHex,
    footerNote = footerNote,
    updatedBy = updatedBy,
    updatedAt = updatedAt,
)

/** businessId to logoUrl for the rows that actually have a logo. */
fun List<ReceiptBrandingDomain>.logoUrlsByBusiness(): Map<String, String> =
    mapNotNull { branding ->
        branding.logoUrl?.takeIf { it.isNotBlank() }?.let { branding.businessId to it }
    }.toMap()

fun ReceiptBrandingDto.toDomain(): ReceiptBrandingDomain = ReceiptBrandingDomain(
    businessId = businessId,
    logoUrl = logoUrl,
    logoOnReceipts = logoOnReceipts,
    logoOnInvoices = logoOnInvoices,
    logoOnEmails = logoOnEmails,
    accentColorHex = accentColorHex,
    footerNote = footerNote,
    updatedBy = updatedBy,
    updatedAt = updatedAt,
)
