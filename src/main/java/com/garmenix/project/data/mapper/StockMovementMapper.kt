/*
 * Maps stock movements between the domain model and the local database entity. The movement type
 * is stored by enum name and the creation time as an Instant string, with null kept as null.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.StockMovementEntity
import com.garmenix.project.domain.models.supabase.StockMovementDomain
import com.garmenix.project.domain.models.supabase.StockMovementTypeDomain
import kotlin.time.Instant

fun StockMovementDomain.toLocal(): StockMovementEntity = StockMovementEntity(
    movementId = movementId,
    inventoryId = inventoryId,
    businessId = businessId,
    type = type.name,
    quantity = quantity,
    referenceId = referenceId,
    performedBy = performedBy,
    createdAt = createdAt?.toString()
)

/**
 * valueOf has no fallback here, so a stored type name with no matching StockMovementTypeDomain
 * constant throws IllegalArgumentException. A malformed createdAt string also throws.
 */
fun StockMovementEntity.toDomain() = StockMovementDomain(
    movementId = movementId,
    inventoryId = inventoryId,
    businessId = businessId,
    type = StockMovementTypeDomain.valueOf(type),
    quantity = quantity,
    referenceId = referenceId,
    performedBy = performedBy,
    createdAt = createdAt?.let(Instant::parse)
)
