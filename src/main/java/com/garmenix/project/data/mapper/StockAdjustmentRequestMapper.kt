/*
 * Converts stock adjustment requests among the remote DTO, the domain model and the local database
 * entity. Domain timestamps are Instant values. The DTO and entity carry them as strings: toString
 * writes them and Instant.parse reads them back, and null stays null in both directions. Item type
 * and status go through exhaustive when mappings to and from the DTO enums. The entity instead
 * stores them by enum name and reads them back with valueOf and a fallback.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.StockAdjustmentRequestEntity
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentItemType
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.sources.remote.supabase.models.inventory.StockAdjustmentItemTypeDto
import com.garmenix.project.sources.remote.supabase.models.inventory.StockAdjustmentRequestDto
import com.garmenix.project.sources.remote.supabase.models.inventory.StockAdjustmentStatusDto
import kotlin.time.Instant

/**
 * Maps each field one to one. A non-null timestamp string that Instant.parse cannot read throws,
 * so one malformed date fails the whole request rather than just that field.
 */
fun StockAdjustmentRequestDto.toDomain(): StockAdjustmentRequestDomain = StockAdjustmentRequestDomain(
    id = id,
    businessId = businessId,
    itemId = itemId,
    itemName = itemName,
    itemType = itemType.toDomain(),
    requestedBy = requestedBy,
    approvedBy = approvedBy,
    previousQuantity = previousQuantity,
    requestedQuantity = requestedQuantity,
    deltaQuantity = deltaQuantity,
    reason = reason,
    status = status.toDomain(),
    decisionNote = decisionNote,
    requestedAt = requestedAt?.let(Instant::parse),
    approvedAt = approvedAt?.let(Instant::parse),
    rejectedAt = rejectedAt?.let(Instant::parse),
    revertedAt = revertedAt?.let(Instant::parse)
)

fun StockAdjustmentRequestDomain.toDto(): StockAdjustmentRequestDto = StockAdjustmentRequestDto(
    id = id,
    businessId = businessId,
    itemId = itemId,
    itemName = itemName,
    itemType = itemType.toDto(),
    requestedBy = requestedBy,
    approvedBy = approvedBy,
    previousQuantity = previousQuantity,
    requestedQuantity = requestedQuantity,
    deltaQuantity = deltaQuantity,
    reason = reason,
    status = status.toDto(),
    decisionNote = decisionNote,
    requestedAt = requestedAt?.toString(),
    approvedAt = approvedAt?.toString(),
    rejectedAt = rejectedAt?.toString(),
    revertedAt = revertedAt?.toString()
)

/**
 * Item type and status are saved by constant name, so renaming an enum constant leaves old rows
 * unreadable except through the fallbacks in the entity-to-domain mapper. The last two arguments
 * are positional and bind to the entity's 18th and 19th constructor parameters, so reordering that
 * constructor silently shifts them.
 */
fun StockAdjustmentRequestDomain.toLocal(): StockAdjustmentRequestEntity = StockAdjustmentRequestEntity(
    id = id,
    businessId = businessId,
    itemId = itemId,
    itemName = itemName,
    itemType = itemType.name,
    requestedBy = requestedBy,
    approvedBy = approvedBy,
    previousQuantity = previousQuantity,
    requestedQuantity = requestedQuantity,
    deltaQuantity = deltaQuantity,
    reason = reason,
    status = status.name,
    decisionNote = decisionNote,
    requestedAt = requestedAt?.toString(),
    approvedAt = approvedAt?.toString(),
    rejectedAt = rejectedAt?.toString(),
    revertedAt = revertedAt?.toString(),
    1L,
    null
)

/**
 * An item type or status name with no matching constant does not throw. For example, a stored type
 * "SERVICE" becomes PRODUCT and an unknown status becomes PENDING. Timestamps get no such guard,
 * and a malformed one still throws.
 */
fun StockAdjustmentRequestEntity.toDomain(): StockAdjustmentRequestDomain = StockAdjustmentRequestDomain(
    id = id,
    businessId = businessId,
    itemId = itemId,
    itemName = itemName,
    itemType = runCatching { StockAdjustmentItemType.valueOf(itemType) }.getOrDefault(StockAdjustmentItemType.PRODUCT),
    requestedBy = requestedBy,
    approvedBy = approvedBy,
    previousQuantity = previousQuantity,
    requestedQuantity = requestedQuantity,
    deltaQuantity = deltaQuantity,
    reason = reason,
    status = runCatching { StockAdjustmentStatus.valueOf(status) }.getOrDefault(StockAdjustmentStatus.PENDING),
    decisionNote = decisionNote,
    requestedAt = requestedAt?.let(Instant::parse),
    approvedAt = approvedAt?.let(Instant::parse),
    rejectedAt = rejectedAt?.let(Instant::parse),
    revertedAt = revertedAt?.let(Instant::parse)
)

/**
 * The when has no else branch, so adding a DTO constant stops compilation until it is mapped here
 * and in the matching reverse function.
 */
fun StockAdjustmentItemTypeDto.toDomain(): StockAdjustmentItemType = when (this) {
    StockAdjustmentItemTypeDto.PRODUCT -> StockAdjustmentItemType.PRODUCT
    StockAdjustmentItemTypeDto.RAW_MATERIAL -> StockAdjustmentItemType.RAW_MATERIAL
}

fun StockAdjustmentItemType.toDto(): StockAdjustmentItemTypeDto = when (this) {
    StockAdjustmentItemType.PRODUCT -> StockAdjustmentItemTypeDto.PRODUCT
    StockAdjustmentItemType.RAW_MATERIAL -> StockAdjustmentItemTypeDto.RAW_MATERIAL
}

/**
 * Maps status constant to constant of the same name, and must stay in step with the reverse
 * mapping below so a round trip keeps its value.
 */
fun StockAdjustmentStatusDto.toDomain(): StockAdjustmentStatus = when (this) {
    StockAdjustmentStatusDto.PENDING -> StockAdjustmentStatus.PENDING
    StockAdjustmentStatusDto.APPROVED -> StockAdjustmentStatus.APPROVED
    StockAdjustmentStatusDto.REJECTED -> StockAdjustmentStatus.REJECTED
    StockAdjustmentStatusDto.REVERTED -> StockAdjustmentStatus.REVERTED
}

fun StockAdjustmentStatus.toDto(): StockAdjustmentStatusDto = when (this) {
    StockAdjustmentStatus.PENDING -> StockAdjustmentStatusDto.PENDING
    StockAdjustmentStatus.APPROVED -> StockAdjustmentStatusDto.APPROVED
    StockAdjustmentStatus.REJECTED -> StockAdjustmentStatusDto.REJECTED
    StockAdjustmentStatus.REVERTED -> StockAdjustmentStatusDto.REVERTED
}
