/*
 * Converts raw-material ledger rows between the domain model, the local entity and the remote DTO.
 * The updateType enum travels as its name, and createdAt travels as Instant text, in both the
 * entity and the DTO. The entity reader turns these back into an UpdateType and an Instant. Local
 * rows start unsynced, and only the DTO path rewrites the user id.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.RawMaterialLedgerEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialLedgerRowDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.sources.remote.supabase.models.inventory.RawMaterialLedgerRowDto
import kotlin.time.Instant

/**
 * userId is stored as given, blank values included. Blank ids are replaced only on the way to the
 * DTO.
 */
fun RawMaterialLedgerRowDomain.toLocal() = RawMaterialLedgerEntity(
    id = id,
    businessId = businessId,
    rawMaterialId = rawMaterialId,
    userId = userId,
    name = name,
    quantityChange = quantityChange,
    previousQuantity = previousQuantity,
    newQuantity = newQuantity,
    updateType = updateType.name,
    reason = reason,
    createdAt = createdAt.toString(),
    is_synced = 0L,
    sync_error = null,
)

fun RawMaterialLedgerRowDomain.toDto(): RawMaterialLedgerRowDto {
    // Blank user ids are sent as null.
    val remoteUserId = userId?.takeIf { it.isNotBlank() }
    // updateType and createdAt use the same text encodings as the local entity, so both stores
    // hold identical strings.
    return RawMaterialLedgerRowDto(
        id = id,
        businessId = businessId,
        rawMaterialId = rawMaterialId,
        userId = remoteUserId,
        name = name,
        quantityChange = quantityChange,
        previousQuantity = previousQuantity,
        newQuantity = newQuantity,
        updateType = updateType.name,
        reason = reason,
        createdAt = createdAt.toString(),
    )
}

/**
 * An unknown updateType name falls back to QUANTITY_UPDATED. createdAt, however, is parsed outside
 * runCatching, so malformed text throws here.
 */
fun RawMaterialLedgerEntity.toDomain() = RawMaterialLedgerRowDomain(
    id = id,
    businessId = businessId,
    rawMaterialId = rawMaterialId,
    userId = userId,
    name = name,
    quantityChange = quantityChange,
    previousQuantity = previousQuantity,
    newQuantity = newQuantity,
    updateType = runCatching { UpdateType.valueOf(updateType) }
        .getOrDefault(UpdateType.QUANTITY_UPDATED),
    reason = reason,
    createdAt = Instant.parse(createdAt),
)
