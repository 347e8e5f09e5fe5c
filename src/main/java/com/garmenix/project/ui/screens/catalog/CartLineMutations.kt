/*
 * Edits in-memory order line lists for the cart and checkout. It attaches service rows, removes
 * duplicate service rows, resizes product, selling-unit and variant lines, and splits lines by
 * checkout discount choices. The three reconcile functions first pass the list through
 * groupOrderItems. They then hand off to the private reconcileBucketedQuantity, passing closures
 * that build or resize lines, and return a CartLineMutationResult. Line ids come from
 * deterministicUuid over the order id and line keys, so repeating a call yields the same ids. Each
 * function returns a new list; the receiver is only read.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.groupOrderItems
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import kotlin.time.Instant

/**
 * Replaces any existing line for [service] with the same deliverable ([attachedToItemId]),
 * then appends a single fresh line.
 *
 * **Unique service row** = [productItemId] + [attachedToItemId] (null = order-level).
 */
fun List<OrderItemDomain>.attachServiceToOrder(
    service: ProductDomain,
    orderId: String,
    price: Double,
    attachedToItemId: String? = null,
    details: String? = null,
    now: Instant = OraClock.now(),
): List<OrderItemDomain> {
    // The name gets " — detail" only when the trimmed details are non-empty, so details of "  " or
    // null leave just the service name.
    val lineName = buildString {
        append(service.name)
        val detail = details.orEmpty().trim()
        if (detail.isNotEmpty()) {
            append(" — ")
            append(detail)
        }
    }
    // "order" marks an order-level target only for the id seed and the log. The filters below
    // compare the raw attachedToItemId, so a null target matches only other null targets.
    val targetKey = attachedToItemId ?: "order"
    // The id depends on the order, service and target. Attaching the same service to the same
    // target again therefore reproduces the id of the row it replaces.
    val newId = deterministicUuid(orderId, "service", service.id, targetKey)
    // Counted only for the log message; the actual removal is the filterNot below.
    val existing = filter {
        it.productItemId == service.id && it.attachedToItemId == attachedToItemId
    }

    Logger.log(
        "CartLineMutations: attachService orderId=$orderId serviceId=${service.id} target=$targetKey before=${size} replacing=${existing.size} price=$price",
        "CartLineMutations",
    )

    // Every matching row is dropped, however many there are, before one line is appended, so at
    // most one row per service and target remains. The new line always has quantity 1 and total
    // equal to price, with zero cost. referencePrice keeps the catalog selling price even when the
    // caller passes a different price.
    return filterNot { it.productItemId == service.id && it.attachedToItemId == attachedToItemId } +
        OrderItemDomain(
            businessId = service.businessId,
            id = newId,
            orderId = orderId,
            productItemId = service.id,
            name = lineName,
            quantity = 1.0,
            price = price,
            totalPrice = price,
            costPrice = 0.0,
            totalCost = 0.0,
            referencePrice = service.sellingPrice,
            createdAt = now,
            updatedAt = now,
            attachedToItemId = attachedToItemId,
        )
}

/**
 * Keeps the first row per service and target; order-level service rows share the "order" scope.
 * Rows whose product is not in [serviceIds] are always kept.
 */
internal fun List<OrderItemDomain>.normalizeServiceAttachments(
    serviceIds: Set<String>,
): List<OrderItemDomain> {
    // Keys look like "serviceId:target". Set.add returns false for a key already seen, so filter
    // keeps only the first row per key in list order. For example, two order-level rows for
    // service S both map to "S:order", and the second is dropped.
    val seen = mutableSetOf<String>()
    return filter { item ->
        if (item.productItemId !in serviceIds) return@filter true
        // Rows of non-service products return early above and never enter the seen set, so they
        // cannot displace a service row.
        seen.add("${item.productItemId}:${item.attachedToItemId ?: "order"}")
    }
}

/**
 * Defensive repair for loaded/stale order slices: keeps one service row per product and deliverable.
 * Rows without a deliverable are always kept.
 */
internal fun List<OrderItemDomain>.deduplicateAttachedServiceRows(): List<OrderItemDomain> {
    // Unlike normalizeServiceAttachments, duplicate order-level rows survive here, because null
    // targets return before reaching the set.
    val seen = mutableSetOf<String>()
    return filter { item ->
        if (item.attachedToItemId == null) return@filter true
        // Key is "productId:deliverableId"; the first row wins and later rows with the same key
        // are dropped, preserving order.
        seen.add("${item.productItemId}:${item.attachedToItemId}")
    }
}

/** Grows or shrinks aggregated product lines to the requested quantity for a sellable. */
fun List<OrderItemDomain>.reconcileProductQuantity(
    product: ProductDomain,
    quantity: Double,
    tier: PriceTier,
    orderId: String,
    /** Total used for the regular line when it holds the full [quantity]. */
    lineTotal: Double? = null,
    now: Instant = OraClock.now(),
): CartLineMutationResult {
    // Matching, index lookups and the existing-line search below all use this grouped list, not
    // the raw receiver.
    val normalizedItems = groupOrderItems(items = this)
    // The match accepts only plain product lines, with no variant and no sold unit, so
    // selling-unit lines are left to reconcileSellingUnitQuantity. The given lineTotal is used
    // only when the regular line holds the full quantity. For example, asking for 5 with 2 already
    // discounted gives a regular line of 3, priced at tier unit price × 3.
    return normalizedItems.reconcileBucketedQuantity(
        quantity = quantity,
        match = { it.productItemId == product.id && it.variantId == null && it.soldUnit == null },
        createRegularLine = { qty ->
            val unitPrice = resolvePriceForTier(product, tier = tier)
            val totalPrice = if (lineTotal != null && qty == quantity) lineTotal else unitPrice * qty
            val existing = normalizedItems.firstOrNull {
                // A match can exist here even though a regular line is being created: this happens
                // when every match is discounted. The discounted line then supplies name,
                // createdAt and the other copied fields.
                it.productItemId == product.id && it.variantId == null && it.soldUnit == null
            }
            if (existing != null) {
                // The plain id is used unless some line, usually the discounted one, already holds
                // it; in that case a "regular"-suffixed id is used so the two rows get different
                // ids.
                val regularId = deterministicUuid(orderId, product.id)
                existing.copy(
                    id = if (normalizedItems.any { it.id == regularId }) deterministicUuid(orderId, product.id, "regular") else regularId,
                    quantity = qty,
                    price = unitPrice,
                    totalPrice = totalPrice,
                    costPrice = product.buyingPrice,
                    totalCost = product.buyingPrice * qty,
                    referencePrice = product.sellingPrice,
                    updatedAt = now,
                    discountBucketId = null,
                    unit = ProductUnits.normalize(product.unit).ifBlank { null },
                )
            } else {
                // Reached only when nothing matched, so the line is built from the catalog product
                // alone.
                OrderItemDomain(
                    businessId = product.businessId,
                    id = deterministicUuid(orderId, product.id),
                    orderId = orderId,
                    productItemId = product.id,
                    name = product.name,
                    quantity = qty,
                    price = unitPrice,
                    totalPrice = totalPrice,
                    costPrice = product.buyingPrice,
                    totalCost = product.buyingPrice * qty,
                    referencePrice = product.sellingPrice,
                    createdAt = now,
                    updatedAt = now,
                    discountBucketId = null,
                    unit = ProductUnits.normalize(product.unit).ifBlank { null },
                )
            }
        },
        updateRegularLine = { existing, qty ->
            val unitPrice = resolvePriceForTier(product, tier = tier)
            existing.copy(
                quantity = qty,
                price = unitPrice,
                totalPrice = if (lineTotal != null && qty == quantity) lineTotal else unitPrice * qty,
                costPrice = product.buyingPrice,
                totalCost = product.buyingPrice * qty,
                referencePrice = product.sellingPrice,
                updatedAt = now,
                discountBucketId = null,
                unit = ProductUnits.normalize(product.unit).ifBlank { null },
            )
        },
        updateDiscountedLine = { existing, qty ->
            existing.copy(
                quantity = qty,
                totalPrice = existing.price * qty,
                totalCost = existing.costPrice * qty,
                updatedAt = now,
            )
        },
    )
}

/** Grows or shrinks a selling-unit line to the requested count, stored in base units. */
fun List<OrderItemDomain>.reconcileSellingUnitQuantity(
    product: ProductDomain,
    sellingUnit: ProductSellingUnitDomain,
    count: Double,
    orderId: String,
    now: Instant = OraClock.now(),
): CartLineMutationResult {
    val normalizedItems = groupOrderItems(items = this)
    // The selling unit's price covers factor base units. A pack of 12 at 60 gives baseUnitPrice 5;
    // a count of 2 gives baseQuantity 24 and totalPrice 60 × 24 / 12 = 120.
    val factor = sellingUnit.factor
    val baseUnitPrice = sellingUnit.price / factor
    val unitCost = product.buyingPrice
    val baseUnit = ProductUnits.normalize(product.unit).ifBlank { null }
    // The selling unit is part of the seed, so each unit of the same product gets its own line id.
    val lineId = deterministicUuid(orderId, product.id, "unit", sellingUnit.unit)
    // Quantities are compared and stored in base units from here on, and rounded through
    // Quantity.round.
    val baseQuantity = Quantity.round(count * factor)

    // Sets every price, cost and unit field from the selling unit. It is shared by create and
    // update, so both paths price a line the same way. Cost is buyingPrice per base unit.
    fun withQuantity(line: OrderItemDomain, qty: Double): OrderItemDomain = line.copy(
        quantity = qty,
        price = baseUnitPrice,
        totalPrice = sellingUnit.price * qty / factor,
        costPrice = unitCost,
        totalCost = unitCost * qty,
        referencePrice = baseUnitPrice,
        updatedAt = now,
        discountBucketId = null,
        unit = baseUnit,
        soldUnit = sellingUnit.unit,
        unitFactor = factor,
    )

    // The discount split inside reconcileBucketedQuantity compares base-unit quantities, not
    // counts of selling units.
    return normalizedItems.reconcileBucketedQuantity(
        quantity = baseQuantity,
        match = {
            it.productItemId == product.id &&
                it.variantId == null &&
                it.soldUnit == sellingUnit.unit
        },
        createRegularLine = { qty ->
            val existing = normalizedItems.firstOrNull {
                // When a line with this unit already exists, its other fields are copied, but the
                // id is always set to lineId before pricing is applied.
                it.productItemId == product.id &&
                    it.variantId == null &&
                    it.soldUnit == sellingUnit.unit
            }
            val baseLine = existing?.copy(id = lineId) ?: OrderItemDomain(
                businessId = product.businessId,
                id = lineId,
                orderId = orderId,
                productItemId = product.id,
                name = product.name,
                createdAt = now,
            )
            withQuantity(baseLine, qty)
        },
        updateRegularLine = { existing, qty ->
            withQuantity(existing, qty)
        },
        updateDiscountedLine = { existing, qty ->
            existing.copy(
                quantity = qty,
                totalPrice = existing.price * qty,
                totalCost = existing.costPrice * qty,
                updatedAt = now,
            )
        },
    )
}

/** Grows or shrinks variant-specific aggregated lines to the requested quantity. */
fun List<OrderItemDomain>.reconcileVariantQuantity(
    parent: ProductDomain,
    variant: ProductVariantDomain,
    quantity: Double,
    tier: PriceTier,
    orderId: String,
    now: Instant = OraClock.now(),
): CartLineMutationResult {
    // Lines match on both parent and variant id, whether or not they carry a sold unit.
    val normalizedItems = groupOrderItems(items = this)
    return normalizedItems.reconcileBucketedQuantity(
        quantity = quantity,
        match = { it.productItemId == parent.id && it.variantId == variant.id },
        createRegularLine = { qty ->
            val unitPrice = resolvePriceForTier(parent, variant, tier)
            val existing = normalizedItems.firstOrNull {
                // Cost and reference price fall back to the parent's values wherever the variant
                // leaves them null.
                it.productItemId == parent.id && it.variantId == variant.id
            }
            if (existing != null) {
                // Uses the same id rule as plain products: the "regular" suffix applies only when
                // the plain variant id is already taken in the list.
                val regularId = deterministicUuid(orderId, parent.id, variant.id)
                existing.copy(
                    id = if (normalizedItems.any { it.id == regularId }) deterministicUuid(orderId, parent.id, variant.id, "regular") else regularId,
                    quantity = qty,
                    price = unitPrice,
                    totalPrice = unitPrice * qty,
                    costPrice = variant.buyingPrice ?: parent.buyingPrice,
                    totalCost = (variant.buyingPrice ?: parent.buyingPrice) * qty,
                    referencePrice = variant.sellingPrice ?: parent.sellingPrice,
                    updatedAt = now,
                    discountBucketId = null,
                    unit = ProductUnits.normalize(parent.unit).ifBlank { null },
                )
            } else {
                // Attribute values are joined with " / ", so {Color: Red, Size: M} on "Shirt"
                // gives "Shirt (Red / M)". When that join is blank, the SKU is used, then the
                // variant id.
                OrderItemDomain(
                    businessId = parent.businessId,
                    id = deterministicUuid(orderId, parent.id, variant.id),
                    orderId = orderId,
                    productItemId = parent.id,
                    variantId = variant.id,
                    name = "${parent.name} (${variant.attributes.values.joinToString(" / ").ifBlank { variant.sku ?: variant.id }})",
                    quantity = qty,
                    price = unitPrice,
                    totalPrice = unitPrice * qty,
                    costPrice = variant.buyingPrice ?: parent.buyingPrice,
                    totalCost = (variant.buyingPrice ?: parent.buyingPrice) * qty,
                    referencePrice = variant.sellingPrice ?: parent.sellingPrice,
                    createdAt = now,
                    updatedAt = now,
                    discountBucketId = null,
                    unit = ProductUnits.normalize(parent.unit).ifBlank { null },
                )
            }
        },
        updateRegularLine = { existing, qty ->
            val unitPrice = resolvePriceForTier(parent, variant, tier)
            existing.copy(
                quantity = qty,
                price = unitPrice,
                totalPrice = unitPrice * qty,
                costPrice = variant.buyingPrice ?: parent.buyingPrice,
                totalCost = (variant.buyingPrice ?: parent.buyingPrice) * qty,
                referencePrice = variant.sellingPrice ?: parent.sellingPrice,
                updatedAt = now,
                discountBucketId = null,
                unit = ProductUnits.normalize(parent.unit).ifBlank { null },
            )
        },
        updateDiscountedLine = { existing, qty ->
            existing.copy(
                quantity = qty,
                totalPrice = existing.price * qty,
                totalCost = existing.costPrice * qty,
                updatedAt = now,
            )
        },
    )
}

/**
 * Rebuilds checkout lines using the payment dialog's discount allocations.
 *
 * Lines without a selection become one regular line per logical checkout line with quantity
 * unchanged. When a discount targets a line, the discounted quantity gets its own bucket and any
 * rest becomes a full-price remainder line.
 */
fun List<OrderItemDomain>.applyCheckoutDiscountSelections(
    selections: List<CheckoutDiscountSelection>,
    orderId: String,
    now: Instant = OraClock.now(),
): List<OrderItemDomain> {
    val normalized = groupOrderItems(this)
    // Selection itemIds are looked up against logicalCheckoutLineKey values. If several selections
    // share an itemId, associateBy keeps the last one.
    val selectionByKey = selections.associateBy { it.itemId }
    // groupBy keeps first-appearance order, so the output lines follow the order in which their
    // keys first occur.
    val grouped = normalized.groupBy { logicalCheckoutLineKey(it) }
    return grouped.flatMap { (key, group) ->
        val template = group.firstOrNull() ?: return@flatMap emptyList()
        val fullQty = group.sumOf { it.quantity }
        // A group whose quantities sum to zero or less is dropped from the result entirely.
        if (fullQty <= 0.0) return@flatMap emptyList()

        // Cost per unit is the quantity-weighted average of the group's totalCost.
        val costUnit = if (fullQty > 0) group.sumOf { it.totalCost } / fullQty else 0.0
        val referenceUnit = if (fullQty > 0) {
            // Reference price is a weighted average that falls back to price where referencePrice
            // is null. For example, 2 units with reference 10 and 1 unit priced 7 give (20 + 7) /
            // 3 = 9.
            group.sumOf { (it.referencePrice ?: it.price) * it.quantity } / fullQty
        } else {
            0.0
        }

        val selection = selectionByKey[key]
        // The first row's id is kept, so the merged or discounted line reuses an existing id.
        val regularId = template.id.ifBlank { deterministicUuid(orderId, key, "regular") }
        val remainderId = deterministicUuid(orderId, key, "regular", "remainder")

        // Without a selection, the group collapses into one undiscounted line. Its total is
        // computed by lineTotal over the merged quantity, the reference price and the summed
        // totals.
        if (selection == null) {
            listOf(
                template.copy(
                    id = regularId,
                    quantity = fullQty,
                    price = referenceUnit,
                    totalPrice = template.copy(
                        quantity = fullQty,
                        price = referenceUnit,
                        totalPrice = group.sumOf { it.totalPrice },
                    ).lineTotal(),
                    costPrice = costUnit,
                    totalCost = costUnit * fullQty,
                    referencePrice = referenceUnit,
                    updatedAt = now,
                    discountBucketId = null,
                ),
            )
        } else {
            // At least one unit is discounted, or the whole quantity when the total is below 1.
            // With fullQty 5, a selection of 0 becomes 1 and a selection of 9 becomes 5; with
            // fullQty 0.5 the result is 0.5.
            val discountQty = selection.quantity.coerceIn(minOf(1.0, fullQty), fullQty)
            val discountUnit = selection.discountedUnitPrice
            // The bucket id is derived from the key, so applying the same selections again yields
            // the same bucket.
            val bucketId = deterministicUuid(orderId, key, "discount")

            // When the whole quantity is discounted, a single line carries the bucket id and the
            // regular id.
            if (discountQty >= fullQty) {
                listOf(
                    template.copy(
                        id = regularId,
                        quantity = fullQty,
                        price = discountUnit,
                        totalPrice = discountUnit * fullQty,
                        costPrice = costUnit,
                        totalCost = costUnit * fullQty,
                        referencePrice = referenceUnit,
                        updatedAt = now,
                        discountBucketId = bucketId,
                    ),
                )
            } else {
                // With fullQty 5 and 2 discounted, this gives a bucketed line of 2 at the
                // discounted price and a remainder line of 3 at the reference price.
                val remainderQty = Quantity.round(fullQty - discountQty)
                listOf(
                    template.copy(
                        id = regularId,
                        quantity = discountQty,
                        price = discountUnit,
                        totalPrice = discountUnit * discountQty,
                        costPrice = costUnit,
                        totalCost = costUnit * discountQty,
                        referencePrice = referenceUnit,
                        updatedAt = now,
                        discountBucketId = bucketId,
                    ),
                    template.copy(
                        id = remainderId,
                        quantity = remainderQty,
                        price = referenceUnit,
                        totalPrice = referenceUnit * remainderQty,
                        costPrice = costUnit,
                        totalCost = costUnit * remainderQty,
                        referencePrice = referenceUnit,
                        updatedAt = now,
                        discountBucketId = null,
                    ),
                )
            }
        }
    }
}

/**
 * Sets the total across matching lines to quantity. Discounted lines keep their quantity while the
 * regular line absorbs any growth. When shrinking below the discounted total, the first discounted
 * line survives. Returned ids are those of removed rows.
 */
private fun List<OrderItemDomain>.reconcileBucketedQuantity(
    quantity: Double,
    match: (OrderItemDomain) -> Boolean,
    createRegularLine: (Double) -> OrderItemDomain,
    updateRegularLine: (existing: OrderItemDomain, quantity: Double) -> OrderItemDomain,
    updateDiscountedLine: (existing: OrderItemDomain, quantity: Double) -> OrderItemDomain,
): CartLineMutationResult {
    val matchingIndices = mapIndexedNotNull { index, item -> index.takeIf { match(item) } }
    // With no match, a positive quantity appends a regular line; zero or less returns the list
    // unchanged with no removed ids.
    if (matchingIndices.isEmpty()) {
        return if (quantity > 0.0) {
            CartLineMutationResult(this + createRegularLine(quantity))
        } else {
            CartLineMutationResult(this)
        }
    }

    val matchingItems = matchingIndices.map { this[it] }
    val discountedItems = matchingItems.filter { it.discountBucketId != null }
    // Only the first regular line is resized; any other regular matches are left as they are,
    // except in the removal paths.
    val regularItem = matchingItems.find { it.discountBucketId == null }

    val updated = toMutableList()
    val removedOrderItemIds = mutableListOf<String>()

    // Zero or negative quantity removes every matching line. Indices are removed from highest to
    // lowest, so earlier removals do not shift the positions still to be removed.
    if (quantity <= 0.0) {
        matchingIndices.sortedDescending().forEach { index ->
            removedOrderItemIds += updated[index].id
            updated.removeAt(index)
        }
        return CartLineMutationResult(updated, removedOrderItemIds)
    }

    val discountedQuantity = discountedItems.sumOf { it.quantity }

    if (discountedItems.isEmpty()) {
        if (regularItem != null) {
            // The index is found by id in the working copy, because the matching indices refer to
            // positions in the list before any edits.
            val idx = updated.indexOfFirst { it.id == regularItem.id }
            updated[idx] = updateRegularLine(regularItem, quantity)
        } else {
            updated += createRegularLine(quantity)
        }
        return CartLineMutationResult(updated, removedOrderItemIds)
    }

    // Discounted lines stay untouched and the regular line holds the difference. For example, 2
    // discounted units and a request for 5 give a regular line of 3.
    if (quantity > discountedQuantity) {
        val remainder = Quantity.round(quantity - discountedQuantity)
        if (regularItem != null) {
            val idx = updated.indexOfFirst { it.id == regularItem.id }
            updated[idx] = updateRegularLine(regularItem, remainder)
        } else {
            updated += createRegularLine(remainder)
        }
        return CartLineMutationResult(updated, removedOrderItemIds)
    }

    // The discounted lines already hold exactly the requested quantity, so every regular match is
    // removed.
    if (quantity == discountedQuantity) {
        if (regularItem != null) {
            updated.removeMatchingItems(match, removedOrderItemIds) { it.discountBucketId == null }
        }
        return CartLineMutationResult(updated, removedOrderItemIds)
    }

    // Fewer than the discounted quantity: keep one discounted line, drop the rest.
    val survivor = discountedItems.first()
    // The first discounted line takes the whole requested quantity. For example, discounted lines
    // of 2 and 2 with a request for 3 leave the first line at 3.
    val survivorIdx = updated.indexOfFirst { it.id == survivor.id }
    updated[survivorIdx] = updateDiscountedLine(survivor, quantity)

    // The other discounted lines are removed by id; the idx ≥ 0 check skips any id not found in
    // the list.
    discountedItems.drop(1).forEach { extra ->
        val idx = updated.indexOfFirst { it.id == extra.id }
        if (idx >= 0) {
            removedOrderItemIds += updated[idx].id
            updated.removeAt(idx)
        }
    }
    // The regular line goes too, since the surviving discounted line now holds the full quantity.
    if (regularItem != null) {
        val idx = updated.indexOfFirst { it.id == regularItem.id }
        if (idx >= 0) {
            removedOrderItemIds += updated[idx].id
            updated.removeAt(idx)
        }
    }

    return CartLineMutationResult(updated, removedOrderItemIds)
}

private fun MutableList<OrderItemDomain>.removeMatchingItems(
    match: (OrderItemDomain) -> Boolean,
    removedOrderItemIds: MutableList<String>,
    predicate: (OrderItemDomain) -> Boolean,
) {
    // Indices are collected first and removed in descending order, so positions stay valid; each
    // removed id is added to the caller's list.
    mapIndexedNotNull { index, item ->
        index.takeIf { match(item) && predicate(item) }
    }.sortedDescending().forEach { idx ->
        removedOrderItemIds += this[idx].id
        removeAt(idx)
    }
}

/**
 * Keys are tried in order: service rows by target, then product lines, then inventory id, then row
 * id, then a composite of name and prices. For example, product P with no variant sold by "box"
 * gives "product:P:base@box".
 */
private fun logicalCheckoutLineKey(item: OrderItemDomain): String = when {
    item.attachedToItemId != null ->
        "service:${item.productItemId}:${item.attachedToItemId}"
    // A service row is keyed by its target before this branch, so attached services never merge
    // with product lines of the same product id.
    item.productItemId.isNotBlank() ->
        "product:${item.productItemId}:${item.variantId ?: "base"}${item.soldUnit?.let { "@$it" }.orEmpty()}"
    // Reached only for rows with a blank product id.
    !item.inventoryId.isNullOrBlank() ->
        "inventory:${item.inventoryId}"
    item.id.isNotBlank() ->
        "id:${item.id}"
    else ->
        "fallback:${item.name}:${item.price}:${item.costPrice}:${item.totalPrice}"
}
