/*
 * Converts orders and order items among three shapes: domain models, remote DTOs and local
 * database entities, with the domain model in the middle of every conversion. Remote enums are
 * translated constant by constant, while the local side stores enum names as strings and reads
 * them back with valueOf, which throws on an unknown name. Timestamps go to the database as
 * Instant.toString text and come back through toInstantOrNull, and booleans become 1L or 0L. An
 * order built from a DTO gets its items and payments from the caller, and OrderDomain.toLocal
 * always marks the row synced, whereas OrderItemDomain.toLocal takes that flag as a parameter.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.OrderEntity
import com.garmenix.project.database.OrderItemEntity
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.ServiceType
import com.garmenix.project.sources.remote.supabase.models.OrderDto
import com.garmenix.project.sources.remote.supabase.models.OrderItemDto
import com.garmenix.project.sources.remote.supabase.models.OrderStatusDto
import com.garmenix.project.sources.remote.supabase.models.PriceTierDto
import com.garmenix.project.sources.remote.supabase.models.ServiceTypeDto
import kotlin.time.Instant

// ─────────────────────────────────────────────────────────────────────────────
// DOMAIN → REMOTE (DTO)
// ─────────────────────────────────────────────────────────────────────────────

fun OrderDomain.toDto() = OrderDto(
    orderId = orderId,
    businessId = businessId,
    tableNumber = tableNumber,
    customerId = customerId,
    customerName = customerName,
    linkedCustomerId = linkedCustomerId,
    totalAmount = totalAmount,
    status = status.toSupabaseStatus(),
    serviceType = serviceType.toSupabaseServiceType(),
    priceTier = priceTier.toSupabasePriceTier(),
    createdAt = createdAt,
    updatedAt = updatedAt,
    userId = userId,
)

/**
 * Copies every item field one to one, keeping isProcessed as a Boolean and the timestamps as they
 * are; no sync flag or sync error is passed to the remote model.
 */
fun OrderItemDomain.toDto() = OrderItemDto(
    id = id,
    orderId = orderId,
    businessId = businessId,
    productItemId = productItemId,
    inventoryId = inventoryId,
    name = name,
    quantity = quantity,
    price = price,
    totalPrice = totalPrice,
    costPrice = costPrice,
    totalCost = totalCost,
    referencePrice = referencePrice,
    createdAt = createdAt,
    updatedAt = updatedAt,
    isProcessed = isProcessed,
    processedQuantity = processedQuantity,
    unitQuantity = unitQuantity,
    variantId = variantId,
    discountBucketId = discountBucketId,
    attachedToItemId = attachedToItemId,
    unit = unit,
    soldUnit = soldUnit,
    unitFactor = unitFactor,
)

// ─────────────────────────────────────────────────────────────────────────────
// REMOTE (DTO) → DOMAIN
// ─────────────────────────────────────────────────────────────────────────────

fun OrderDto.toDomain(
    items: List<OrderItemDomain> = emptyList(),
    payments: List<PaymentDomain> = emptyList(),
) = OrderDomain(
    orderId = orderId,
    businessId = businessId,
    tableNumber = tableNumber,
    customerId = customerId,
    customerName = customerName,
    linkedCustomerId = linkedCustomerId,
    items = items,
    totalAmount = totalAmount,
    status = status.toDomainStatus(),
    payment = payments,
    serviceType = serviceType.toDomainServiceType(),
    priceTier = priceTier.toDomainPriceTier(),
    createdAt = createdAt,
    updatedAt = updatedAt,
    userId = userId,
)

fun OrderItemDto.toDomain() = OrderItemDomain(
    id = id,
    orderId = orderId,
    businessId = businessId,
    productItemId = productItemId,
    inventoryId = inventoryId,
    name = name,
    quantity = quantity,
    price = price,
    totalPrice = totalPrice,
    costPrice = costPrice,
    totalCost = totalCost,
    referencePrice = referencePrice,
    createdAt = createdAt,
    updatedAt = updatedAt,
    isProcessed = isProcessed,
    processedQuantity = processedQuantity,
    unitQuantity = unitQuantity,
    variantId = variantId,
    discountBucketId = discountBucketId,
    attachedToItemId = attachedToItemId,
    unit = unit,
    soldUnit = soldUnit,
    unitFactor = unitFactor,
)

// ─────────────────────────────────────────────────────────────────────────────
// DOMAIN → LOCAL (Entity)
// ─────────────────────────────────────────────────────────────────────────────

fun OrderDomain.toLocal() = OrderEntity(
    orderId = orderId,
    businessId = businessId,
    userId = userId,
    tableNumber = tableNumber?.toLong(),
    customerId = customerId,
    customerName = customerName,
    linkedCustomerId = linkedCustomerId,
    totalAmount = totalAmount,
    status = status.name,
    serviceType = serviceType.name,
    priceTier = priceTier.name,
    is_synced = 1L,
    sync_error = null,
    createdAt = createdAt?.toString(),
    updatedAt = updatedAt?.toString(),
    is_deleted = if (isDeleted) 1L else 0L,
    deleted_at = deletedAt?.toString(),
)

// ─────────────────────────────────────────────────────────────────────────────
// DTO HELPERS
// ─────────────────────────────────────────────────────────────────────────────

fun OrderStatus.toSupabaseStatus() = when (this) {
    // The when is an expression with no else branch, so it must cover every OrderStatus constant;
    // a new status fails to compile here until it is mapped, rather than falling through at run
    // time.
    OrderStatus.ACTIVE -> OrderStatusDto.ACTIVE
    OrderStatus.DRAFT -> OrderStatusDto.DRAFT
    OrderStatus.COMPLETED -> OrderStatusDto.COMPLETED
}

/**
 * Mirror of toSupabaseStatus; keep the two in step so a status round-trips from domain to DTO and
 * back unchanged, for example DRAFT stays DRAFT.
 */
fun OrderStatusDto.toDomainStatus() = when (this) {
    OrderStatusDto.ACTIVE -> OrderStatus.ACTIVE
    OrderStatusDto.DRAFT -> OrderStatus.DRAFT
    OrderStatusDto.COMPLETED -> OrderStatus.COMPLETED
}

fun ServiceType.toSupabaseServiceType() = when (this) {
    ServiceType.DINE_IN -> ServiceTypeDto.DINE_IN
    ServiceType.TAKEAWAY -> ServiceTypeDto.TAKEAWAY
    ServiceType.DELIVERY -> ServiceTypeDto.DELIVERY
}

fun ServiceTypeDto.toDomainServiceType() = when (this) {
    ServiceTypeDto.DINE_IN -> ServiceType.DINE_IN
    ServiceTypeDto.TAKEAWAY -> ServiceType.TAKEAWAY
    ServiceTypeDto.DELIVERY -> ServiceType.DELIVERY
}

/**
 * Price tier mapping used by OrderDomain.toDto; like the others it has no fallback, so each
 * PriceTier constant needs its own branch.
 */
fun PriceTier.toSupabasePriceTier() = when (this) {
    PriceTier.RETAIL -> PriceTierDto.RETAIL
    PriceTier.WHOLESALE -> PriceTierDto.WHOLESALE
    PriceTier.RESELLER -> PriceTierDto.RESELLER
}

/**
 * Reverse of toSupabasePriceTier. The local path does not use these helpers: it stores
 * PriceTier.name and reads it back with PriceTier.valueOf.
 */
fun PriceTierDto.toDomainPriceTier() = when (this) {
    PriceTierDto.RETAIL -> PriceTier.RETAIL
    PriceTierDto.WHOLESALE -> PriceTier.WHOLESALE
    PriceTierDto.RESELLER -> PriceTier.RESELLER
}

// ─────────────────────────────────────────────────────────────────────────────
// LOCAL (Entity) → DOMAIN
// ─────────────────────────────────────────────────────────────────────────────

fun OrderEntity.toDomain() = OrderDomain(
    orderId = orderId,
    businessId = businessId,
    userId = userId,
    tableNumber = tableNumber?.toInt(),
    customerId = customerId,
    customerName = customerName,
    linkedCustomerId = linkedCustomerId,
    totalAmount = totalAmount,
    status = OrderStatus.valueOf(status),
    serviceType = ServiceType.valueOf(serviceType),
    priceTier = PriceTier.valueOf(priceTier),
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
    isSynced = is_synced == 1L,
    isDeleted = is_deleted == 1L,
    deletedAt = deleted_at.toInstantOrNull(),
)

/**
 * Reads isProcessed as true only for exactly 1L, so 0L or any other stored number gives false;
 * timestamps go through toInstantOrNull, so a bad stored value yields a null Instant rather than
 * failing the whole row.
 */
fun OrderItemEntity.toDomain() = OrderItemDomain(
    id = id,
    orderId = orderId,
    businessId = businessId,
    productItemId = productItemId,
    inventoryId = inventoryId,
    name = name,
    quantity = quantity,
    price = price,
    totalPrice = totalPrice,
    costPrice = costPrice,
    totalCost = totalCost,
    referencePrice = referencePrice,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
    isProcessed = isProcessed == 1L,
    processedQuantity = processedQuantity,
    unitQuantity = unitQuantity,
    variantId = variantId,
    discountBucketId = discountBucketId,
    attachedToItemId = attachedToItemId,
    unit = unit,
    soldUnit = soldUnit,
    unitFactor = unitFactor,
)

// ─────────────────────────────────────────────────────────────────────────────
// DOMAIN → LOCAL (Entity)
// ─────────────────────────────────────────────────────────────────────────────

fun OrderItemDomain.toLocal(isSynced: Boolean = true) = OrderItemEntity(
    id = id,
    orderId = orderId,
    businessId = businessId,
    productItemId = productItemId,
    inventoryId = inventoryId,
    name = name,
    quantity = quantity,
    price = price,
    totalPrice = totalPrice,
    costPrice = costPrice,
    totalCost = totalCost,
    referencePrice = referencePrice,
    is_synced = if (isSynced) 1L else 0L,
    sync_error = null,
    createdAt = createdAt?.toString(),
    updatedAt = updatedAt?.toString(),
    isProcessed = if (isProcessed) 1L else 0L,
    processedQuantity = processedQuantity,
    unitQuantity = unitQuantity,
    variantId = variantId,
    discountBucketId = discountBucketId,
    attachedToItemId = attachedToItemId,
    unit = unit,
    soldUnit = soldUnit,
    unitFactor = unitFactor,
)

// Blank or literal "null" values, and unparseable timestamps, map to null.
private fun String?.toInstantOrNull(): Instant? {
    // takeIf rejects blank text and the four-letter string "null" before any parse is tried, and
    // the elvis returns null early for those as well as for a null receiver, so "   " gives null.
    val value = this?.takeIf { it.isNotBlank() && it != "null" } ?: return null
    // runCatching turns the exception Instant.parse throws on malformed text, such as "abc", into
    // null; text written by Instant.toString in the toLocal mappers is ISO-8601 and parses back.
    return runCatching { Instant.parse(value) }.getOrNull()
}
