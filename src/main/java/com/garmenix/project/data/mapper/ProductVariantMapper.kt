/*
 * Converts product variants and variant attribute types among remote DTOs, domain models and local
 * entities. Variant attributes are a String-to-String map and attribute-type values are a String
 * list. Both are stored as JSON text in DTOs and entities but held as real collections in the
 * domain, and the default Json instance encodes and decodes them. Every decode is wrapped in
 * runCatching, so malformed JSON yields an empty map or list instead of an exception. For example,
 * {"size":"M"} gives a map of size to M, while "[" gives an empty map. In the DTO, isActive is an
 * Int, and any nonzero value means active.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.ProductVariantEntity
import com.garmenix.project.database.VariantAttributeTypeEntity
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductVariantDto
import com.garmenix.project.sources.remote.supabase.models.inventory.VariantAttributeTypeDto
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// ─── ProductVariant ───────────────────────────────────────────────────────────

fun ProductVariantDto.toDomain() = ProductVariantDomain(
    id = id,
    parentProductId = parentProductId,
    businessId = businessId,
    attributes = runCatching { Json.decodeFromString<Map<String, String>>(attributesJson) }
        .getOrDefault(emptyMap()),
    currentStock = currentStock,
    buyingPrice = buyingPrice,
    sellingPrice = sellingPrice,
    wholesalePrice = wholesalePrice,
    resellerPrice = resellerPrice,
    barcode = barcode,
    sku = sku,
    isActive = isActive != 0,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * Values keep the order of the stored JSON array. An unreadable valuesJson leaves the type with no
 * values rather than failing the whole mapping.
 */
fun VariantAttributeTypeDto.toDomain() = VariantAttributeTypeDomain(
    id = id,
    businessId = businessId,
    name = name,
    values = runCatching { Json.decodeFromString<List<String>>(valuesJson) }
        .getOrDefault(emptyList()),
    selectorOrder = selectorOrder,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

// Domain → DTO
fun ProductVariantDomain.toDto() = ProductVariantDto(
    id = id,
    parentProductId = parentProductId,
    businessId = businessId,
    attributesJson = Json.encodeToString(attributes),
    currentStock = currentStock,
    buyingPrice = buyingPrice,
    sellingPrice = sellingPrice,
    wholesalePrice = wholesalePrice,
    resellerPrice = resellerPrice,
    barcode = barcode,
    sku = sku,
    isActive = if (isActive) 1 else 0,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * Encodes the list as a JSON array, which is the inverse of the decode in the DTO reader above.
 */
fun VariantAttributeTypeDomain.toDto() = VariantAttributeTypeDto(
    id = id,
    businessId = businessId,
    name = name,
    valuesJson = Json.encodeToString(values),
    selectorOrder = selectorOrder,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * Every variant written locally starts with is_synced = 0 and no sync_error, regardless of its
 * domain state. isActive becomes 1L or 0L.
 */
fun ProductVariantDomain.toLocal() = ProductVariantEntity(
    id = id,
    parentProductId = parentProductId,
    businessId = businessId,
    attributesJson = Json.encodeToString(attributes),
    currentStock = currentStock,
    buyingPrice = buyingPrice,
    sellingPrice = sellingPrice,
    wholesalePrice = wholesalePrice,
    resellerPrice = resellerPrice,
    barcode = barcode,
    sku = sku,
    isActive = if (isActive) 1L else 0L,
    createdAt = createdAt,
    updatedAt = updatedAt,
    is_synced = 0L,
    sync_error = null,
)

/**
 * Uses the same unsynced defaults as variants. selectorOrder is widened to Long for the column.
 */
fun VariantAttributeTypeDomain.toLocal() = VariantAttributeTypeEntity(
    id = id,
    businessId = businessId,
    name = name,
    valuesJson = Json.encodeToString(values),
    selectorOrder = selectorOrder.toLong(),
    createdAt = createdAt,
    updatedAt = updatedAt,
    is_synced = 0L,
    sync_error = null,
)

/**
 * Unlike the DTO reader, only exactly 1L counts as active, so a stored 2L reads as inactive.
 * is_synced and sync_error are not mapped into the domain.
 */
fun ProductVariantEntity.toDomain() = ProductVariantDomain(
    id = id,
    parentProductId = parentProductId,
    businessId = businessId,
    attributes = runCatching { Json.decodeFromString<Map<String, String>>(attributesJson) }
        .getOrDefault(emptyMap()),
    currentStock = currentStock,
    buyingPrice = buyingPrice,
    sellingPrice = sellingPrice,
    wholesalePrice = wholesalePrice,
    resellerPrice = resellerPrice,
    barcode = barcode,
    sku = sku,
    isActive = isActive == 1L,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * selectorOrder is narrowed from Long with toInt, which wraps any value outside the Int range.
 */
fun VariantAttributeTypeEntity.toDomain() = VariantAttributeTypeDomain(
    id = id,
    businessId = businessId,
    name = name,
    values = runCatching { Json.decodeFromString<List<String>>(valuesJson) }
        .getOrDefault(emptyList()),
    selectorOrder = selectorOrder.toInt(),
    createdAt = createdAt,
    updatedAt = updatedAt,
)
