/*
 * Converts product selling units between the domain model, the remote DTO and the local database
 * entity. Domain and DTO carry the same fields, and a DTO read back is always marked as synced.
 * The entity stores booleans as 1L/0L, sort order as Long and the timestamp as text, and reading
 * the entity back reverses each of these encodings.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.ProductSellingUnitEntity
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductSellingUnitDto
import kotlin.time.Instant

/**
 * The domain's isSynced flag is not passed to the DTO.
 */
fun ProductSellingUnitDomain.toDto() = ProductSellingUnitDto(
    id          = id,
    businessId  = businessId,
    productId   = productId,
    unit        = unit,
    factor      = factor,
    price       = price,
    isDefault   = isDefault,
    sortOrder   = sortOrder,
    isActive    = isActive,
    updatedAt   = updatedAt,
)
fun ProductSellingUnitDto.toDomain() = ProductSellingUnitDomain(
    id         = id,
    businessId = businessId,
    productId  = productId,
    unit       = unit,
    factor     = factor,
    price      = price,
    isDefault  = isDefault,
    sortOrder  = sortOrder,
    isActive   = isActive,
    updatedAt  = updatedAt,
    isSynced   = true,
)

/**
 * The caller chooses the sync flag. sync_error is always null, so an entity built here never
 * carries error text.
 */
fun ProductSellingUnitDomain.toLocal(isSynced: Boolean) = ProductSellingUnitEntity(
    id         = id,
    businessId = businessId,
    productId  = productId,
    unit       = unit,
    factor     = factor,
    price      = price,
    isDefault  = if (isDefault) 1L else 0L,
    sortOrder  = sortOrder.toLong(),
    is_active  = if (isActive) 1L else 0L,
    updatedAt  = updatedAt?.toString(),
    is_synced  = if (isSynced) 1L else 0L,
    sync_error = null,
)
/**
 * Any nonzero flag reads as true, so 2L gives true. An updatedAt that fails to parse, such as
 * "not-a-date", becomes null instead of throwing.
 */
fun ProductSellingUnitEntity.toDomain() = ProductSellingUnitDomain(
    id         = id,
    businessId = businessId,
    productId  = productId,
    unit       = unit,
    factor     = factor,
    price      = price,
    isDefault  = isDefault != 0L,
    sortOrder  = sortOrder.toInt(),
    isActive   = is_active != 0L,
    updatedAt  = updatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
    isSynced   = is_synced != 0L,
)
