/*
 * Maps inventory quantity-change records between the domain model and the local entity. Quantities
 * are widened to Long on the way in and narrowed back to Int on the way out. The update type is
 * stored as the enum constant's name.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.RawMaterialUpdateEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import kotlin.time.Instant

/**
 * A null totalQuantity is stored as 0L, so reading the row back yields 0 rather than null. A null
 * previousQuantity stays null.
 */
fun RawMaterialUpdateDomain.toLocal(): RawMaterialUpdateEntity {
    return RawMaterialUpdateEntity(
        id = id,
        businessId = businessId,
        rawMaterialId = rawMaterialId,
        userId = userId,
        name = name,
        quantityChange = quantityChange.toLong(),
        totalQuantity = totalQuantity?.toLong() ?: 0L,
        updateTime = updateTime?.toString(),
        createdAt = createdAt?.toString(),
        updateType = updateType.name, // ✅ Convert enum to String
        previousQuantity = previousQuantity?.toLong(),
        reason = reason
    )
}

/**
 * Long.toInt keeps only the low 32 bits, so stored values outside the Int range come back wrapped.
 * UpdateType.valueOf is case-sensitive. Any unknown or differently cased name falls back to
 * QUANTITY_UPDATED instead of throwing.
 */
fun RawMaterialUpdateEntity.toDomain(): RawMaterialUpdateDomain {
    return RawMaterialUpdateDomain(
        id = id,
        businessId = businessId,
        rawMaterialId = rawMaterialId,
        userId = userId,
        name = name,
        quantityChange = quantityChange.toInt(),
        totalQuantity = this.totalQuantity.toInt(),
        updateTime = updateTime?.let { Instant.parse(it) },
        createdAt = createdAt?.let { Instant.parse(it) },
        updateType = runCatching { UpdateType.valueOf(updateType) }
            .getOrElse { UpdateType.QUANTITY_UPDATED }, // ✅ default fallback if invalid
        previousQuantity = previousQuantity?.toInt(),
        reason = reason
    )
}
