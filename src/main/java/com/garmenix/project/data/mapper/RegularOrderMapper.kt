package com.garmenix.project.data.mapper

import com.garmenix.project.database.RegularOrderEntity
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDueAction
import com.garmenix.project.domain.models.supabase.RegularOrderFrequency
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.sources.remote.supabase.models.RegularOrderDto
import kotlin.time.Instant
import kotlinx.serialization.json.Json

private val regularOrderJson: Json = Json { ignoreUnknownKeys = true }

/**
 * Parse an ISO-8601 timestamp string to an [Instant], returning null on any error.
 * Wraps [Instant.parse] so callers never crash on bad data.
 */
private fun String?.toInstantOrNullValue(): Instant? =
    this?.let { runCatching { Instant.parse(it) }.getOrNull() }

// =============================================================================
// DOMAIN <-> LOCAL
// =============================================================================

/**
 * Convert a domain model to its local storage representation.
 * [isSynced] indicates whether this record has been pushed to Supabase.
 */
internal fun RegularOrderDomain.toLocal(isSynced: Boolean): RegularOrderEntity =
    RegularOrderEntity(
        id = id,
        businessId = businessId,
        customerId = customerId,
        itemsJson = regularOrderJson.encodeToString(items),
        frequency = frequency.name,
        dueAction = dueAction.name,
        nextDueAt = nextDueAt?.toString(),
        lastStartedAt = lastStartedAt?.toString(),
        is_active = if (isActive) 1L else 0L,
        createdBy = createdBy,
        updatedAt = updatedAt?.toString(),
        is_synced = if (isSynced) 1L else 0L,
        sync_error = null,
    )

/**
 * Parse a local storage row into the domain model.
 * [Instant] fields are parsed from their ISO-8601 string representation.
 */
internal fun RegularOrderEntity.toDomain(): RegularOrderDomain =
    RegularOrderDomain(
        id = id,
        businessId = businessId,
        customerId = customerId,
        items = runCatching {
            // A malformed or incompatible itemsJson yields an order with no items instead of
            // throwing, so one bad row cannot break loading. Extra keys are tolerated by the
            // shared Json instance and do not trigger this fallback; missing required fields or
            // wrong value types do. Mapping such a row back through toLocal stores "[]" in place
            // of the unreadable text.
            regularOrderJson.decodeFromString<List<RegularOrderItemDomain>>(itemsJson)
        }.getOrDefault(emptyList()),
        frequency = RegularOrderFrequency.from(frequency),
        dueAction = RegularOrderDueAction.from(dueAction),
        nextDueAt = nextDueAt.toInstantOrNullValue(),
        lastStartedAt = lastStartedAt.toInstantOrNullValue(),
        isActive = is_active != 0L,
        createdBy = createdBy,
        updatedAt = updatedAt.toInstantOrNullValue(),
        isSynced = is_synced != 0L,
    )

// =============================================================================
// DOMAIN <-> DTO (Supabase network layer)
// =============================================================================

/** Map domain model to its outbound DTO for Supabase. */
internal fun RegularOrderDomain.toDto(): RegularOrderDto =
    RegularOrderDto(
        id = id,
        businessId = businessId,
        customerId = customerId,
        items = items,
        frequency = frequency.name,
        dueAction = dueAction.name,
        nextDueAt = nextDueAt,
        lastStartedAt = lastStartedAt,
        isActive = isActive,
        createdBy = createdBy,
        updatedAt = updatedAt,
    )

/** Map inbound DTO from Supabase to domain model. */
internal fun RegularOrderDto.toDomain(): RegularOrderDomain =
    RegularOrderDomain(
        id = id,
        businessId = businessId,
        customerId = customerId,
        items = items,
        frequency = RegularOrderFrequency.from(frequency),
        dueAction = RegularOrderDueAction.from(dueAction),
        nextDueAt = nextDueAt,
        lastStartedAt = lastStartedAt,
        isActive = isActive,
        createdBy = createdBy,
        updatedAt = updatedAt,
        isSynced = true,
    )
