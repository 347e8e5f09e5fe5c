package com.garmenix.project.data.mapper

import com.garmenix.project.database.RestockRequestEntity
import com.garmenix.project.database.RestockRequestLineEntity
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.supabase.models.RestockRequestDto
import com.garmenix.project.sources.remote.supabase.models.RestockRequestLineDto
import kotlin.time.Instant

// ── Domain ↔ Local ──────────────────────────────────────────────────────────

/**
 * Maps a [RestockRequestEntity] + its line items into a [RestockRequestDomain].
 */
fun RestockRequestEntity.toDomain(
    items: List<RestockLineItem> = emptyList(),
): RestockRequestDomain = RestockRequestDomain(
    id = id,
    businessId = businessId,
    businessName = businessName,
    requestDate = toEpochMillisOrNow(createdAt),
    items = items,
    supplierId = supplierId,
    supplierName = supplierName,
    supplierPhone = supplierPhone,
    needByDate = needByDate,
    notes = notes,
    status = RestockRequestStatus.valueOf(status),
    requestedBy = requestedBy,
    createdAt = createdAt,
    updatedAt = updatedAt,
    receivedAt = receivedAt,
    isSynced = is_synced == 1L,
)

/** Maps a [RestockRequestDomain] to a local [RestockRequestEntity]. */
fun RestockRequestDomain.toLocal(): RestockRequestEntity = RestockRequestEntity(
    id = id,
    businessId = businessId,
    supplierId = supplierId,
    supplierName = supplierName,
    supplierPhone = supplierPhone,
    businessName = businessName,
    needByDate = needByDate,
    notes = notes,
    status = status.name,
    requestedBy = requestedBy,
    createdAt = createdAt,
    updatedAt = updatedAt,
    receivedAt = receivedAt,
    is_synced = if (isSynced) 1L else 0L,
    sync_error = null,
    is_deleted = 0L,
    deleted_at = null,
)

// ── Domain ↔ Local (line item) ──────────────────────────────────────────────

/** Maps a [RestockRequestLineEntity] to a domain [RestockLineItem]. */
fun RestockRequestLineEntity.toDomain(): RestockLineItem = RestockLineItem(
    id = id,
    requestId = requestId,
    businessId = businessId,
    productId = productId,
    isVariant = isVariant == 1L,
    productName = productName,
    currentStockAtRequest = currentStockAtRequest,
    orderQty = orderedQty,
    receivedQty = receivedQty,
    receivingNote = receivingNote,
    isSynced = is_synced == 1L,
    createdAt = createdAt,
    updatedAt = updatedAt,
    orderUnit = orderUnit,
    unitFactor = unitFactor,
)

/** Maps a domain [RestockLineItem] to a local [RestockRequestLineEntity]. */
fun RestockLineItem.toLocal(): RestockRequestLineEntity = RestockRequestLineEntity(
    id = id,
    requestId = requestId,
    businessId = businessId,
    productId = productId,
    isVariant = if (isVariant) 1L else 0L,
    productName = productName,
    currentStockAtRequest = currentStockAtRequest,
    orderedQty = orderQty,
    receivedQty = receivedQty,
    receivingNote = receivingNote,
    is_synced = if (isSynced) 1L else 0L,
    sync_error = null,
    createdAt = createdAt,
    updatedAt = updatedAt,
    orderUnit = orderUnit,
    unitFactor = unitFactor,
)

// ── Domain → DTO ─────────────────────────────────────────────────────────────

/** Maps a [RestockRequestDomain] to a [RestockRequestDto] for remote sync. */
fun RestockRequestDomain.toDto(): RestockRequestDto = RestockRequestDto(
    id = id,
    businessId = businessId,
    supplierId = supplierId,
    supplierName = supplierName,
    supplierPhone = supplierPhone,
    businessName = businessName,
    needByDate = needByDate,
    notes = notes,
    status = status.name,
    requestedBy = requestedBy,
    createdAt = createdAt?.let(::toInstantOrNull),
    updatedAt = updatedAt?.let(::toInstantOrNull),
    receivedAt = receivedAt?.let(::toInstantOrNull),
)

// ── DTO ↔ Domain ─────────────────────────────────────────────────────────────

/**
 * Maps a [RestockRequestDto] to a [RestockRequestDomain].
 *
 * The optional [items] parameter supplies the already-mapped line items. If omitted
 * the resulting domain object will have an empty items list.
 *
 * [RestockRequestDomain.requestDate] is taken from [RestockRequestDto.createdAt] when
 * available, falling back to [OraClock.now] when the remote value is null.
 */
fun RestockRequestDto.toDomain(items: List<RestockLineItem> = emptyList()): RestockRequestDomain =
    RestockRequestDomain(
        id = id,
        businessId = businessId,
        businessName = businessName,
        requestDate = createdAt?.toEpochMilliseconds() ?: OraClock.now().toEpochMilliseconds(),
        items = items,
        supplierId = supplierId,
        supplierName = supplierName,
        supplierPhone = supplierPhone,
        needByDate = needByDate,
        notes = notes,
        status = runCatching { RestockRequestStatus.valueOf(status) }.getOrDefault(RestockRequestStatus.SENT),
        requestedBy = requestedBy,
        createdAt = createdAt?.toString(),
        updatedAt = updatedAt?.toString(),
        receivedAt = receivedAt?.toString(),
        isSynced = true, // came from remote — already synced
    )

/** Maps a [RestockLineItem] to a [RestockRequestLineDto] for remote sync. */
fun RestockLineItem.toDto(): RestockRequestLineDto = RestockRequestLineDto(
    id = id,
    requestId = requestId,
    businessId = businessId,
    productId = productId,
    isVariant = isVariant,
    productName = productName,
    currentStockAtRequest = currentStockAtRequest,
    orderedQty = orderQty,
    receivedQty = receivedQty,
    receivingNote = receivingNote,
    createdAt = createdAt?.let(::toInstantOrNull),
    updatedAt = updatedAt?.let(::toInstantOrNull),
    orderUnit = orderUnit,
    unitFactor = unitFactor,
)

/** Maps a [RestockRequestLineDto] to a domain [RestockLineItem]. */
fun RestockRequestLineDto.toDomain(): RestockLineItem = RestockLineItem(
    id = id,
    requestId = requestId,
    businessId = businessId,
    productId = productId,
    isVariant = isVariant,
    productName = productName,
    currentStockAtRequest = currentStockAtRequest,
    orderQty = orderedQty,
    receivedQty = receivedQty,
    receivingNote = receivingNote,
    isSynced = true, // came from remote — already synced
    createdAt = createdAt?.toString(),
    updatedAt = updatedAt?.toString(),
    orderUnit = orderUnit,
    unitFactor = unitFactor,
)

// ── Private helpers ──────────────────────────────────────────────────────────

/** Parses an ISO 8601 timestamp string to epoch millis, or returns [OraClock.now] if null or unparseable. */
private fun toEpochMillisOrNow(value: String?): Long =
    value?.takeIf { it.isNotBlank() }
        ?.let { runCatching { Instant.parse(it).toEpochMilliseconds() }.getOrNull() }
        ?: OraClock.now().toEpochMilliseconds()

/** Parses an ISO 8601 timestamp string to [Instant], or returns null if null/blank/"null"/invalid. */
private fun toInstantOrNull(value: String?): Instant? =
    value.takeIf { !it.isNullOrBlank() && it != "null" }
        ?.let { runCatching { Instant.parse(it) }.getOrNull() }
