/*
 * Converts raw material records between the domain model, the remote DTO and the local database
 * entity. Domain and DTO fields line up one to one, except that the domain's lastUpdated is the
 * DTO's updatedAt. The entity stores timestamps as strings and booleans as 1L or 0L, so the two
 * local mappers must encode and decode them the same way.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.RawMaterialEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.sources.remote.supabase.models.inventory.RawMaterialDto
import kotlin.time.Instant

fun RawMaterialDomain.toDto(): RawMaterialDto = RawMaterialDto(
    businessId = businessId,
    name = name,
    id = id,
    categoryId = categoryId,
    quantity = quantity,
    unitOfMeasure = unitOfMeasure,
    cost = cost,
    reorderPoint = reorderPoint,
    updatedAt = lastUpdated,
    createdAt = createdAt,
    image = image,
    isProduct = isProduct,
    isExpense = isExpense,
)

fun RawMaterialDto.toDomain(): RawMaterialDomain = RawMaterialDomain(
    businessId = businessId,
    name = name,
    id = id,
    categoryId = categoryId,
    quantity = quantity,
    unitOfMeasure = unitOfMeasure,
    cost = cost,
    reorderPoint = reorderPoint,
    lastUpdated = updatedAt,
    createdAt = createdAt,
    image = image,
    isProduct = isProduct,
    isExpense = isExpense
)


/**
 * Every entity built here is marked is_synced = 1L and has sync_error cleared. Instant.toString()
 * writes ISO-8601 text, which Instant.parse in the reverse mapper reads back.
 */
fun RawMaterialDomain.toLocal(): RawMaterialEntity = RawMaterialEntity(
    id = id,
    businessId = businessId,
    name = name,
    categoryId = categoryId,
    quantity = quantity,
    unitOfMeasure = unitOfMeasure,
    cost = cost,
    reorderPoint = reorderPoint,
    lastUpdated = lastUpdated?.toString(),
    createdAt = createdAt?.toString(),
    image = image,
    is_synced = 1L,
    isProduct = if (isProduct) 1L else 0L,
    isExpense = if (isExpense) 1L else 0L,
    sync_error = null
)

/**
 * Only 1L counts as true, so a stored 2L gives false. A timestamp string that Instant.parse
 * rejects throws here instead of becoming null.
 */
fun RawMaterialEntity.toDomain(): RawMaterialDomain = RawMaterialDomain(
    id = id,
    businessId = businessId,
    name = name,
    categoryId = categoryId,
    quantity = quantity,
    unitOfMeasure = unitOfMeasure,
    cost = cost,
    reorderPoint = reorderPoint,
    lastUpdated = lastUpdated?.let { Instant.parse(it) },
    createdAt = createdAt?.let { Instant.parse(it) },
    image = image,
    isProduct = isProduct == 1L,
    isExpense = isExpense == 1L
)
