/*
 * Adjusts cached product and variant stock by the quantity changes of updates not yet synced, so
 * lists show stock as if those updates had already landed. Both extension functions share one
 * helper that drops deletions and zero changes, keys each update through a caller-supplied
 * selector and sums the changes per key. Items without a pending sum come back unchanged.
 */
package com.garmenix.project.data.sync.utils

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType

/**
 * Example: changes of +5 and -2 under one key sum to 3, and an update whose selector returns null
 * is skipped.
 */
private fun pendingStockChanges(
    updates: List<ProductUpdateDomain>,
    key: (ProductUpdateDomain) -> String?
): Map<String, Double> =
    updates
        .filterNot { it.updateType == UpdateType.PRODUCT_DELETED || it.quantityChange == 0.0 }
        .mapNotNull { update -> key(update)?.let { it to update.quantityChange } }
        .groupBy({ it.first }, { it.second })
        .mapValues { (_, changes) -> changes.sum() }

/** Overlays unsynced stock deltas onto cached products by id (updates without a variant only). */
fun List<ProductDomain>.withPendingStock(unsyncedUpdates: List<ProductUpdateDomain>): List<ProductDomain> {
    // Variant-level updates map to null here, so they never touch the product's own stock.
    val pending = pendingStockChanges(unsyncedUpdates) { if (it.variantId == null) it.productId else null }
    // Returns the same list instance when no pending change applies.
    if (pending.isEmpty()) return this
    return map { product ->
        val delta = pending[product.id] ?: return@map product
        // Adds the summed delta to the cached value: cached 10 with pending -3 gives 7.
        product.copy(currentStock = product.currentStock + delta)
    }
}

/** Overlays unsynced stock deltas onto cached variants by variant id. */
fun List<ProductVariantDomain>.withPendingVariantStock(
    unsyncedUpdates: List<ProductUpdateDomain>
): List<ProductVariantDomain> {
    // Updates with no variant id yield a null key, which the helper drops.
    val pending = pendingStockChanges(unsyncedUpdates) { it.variantId }
    if (pending.isEmpty()) return this
    return map { variant ->
        val delta = pending[variant.id] ?: return@map variant
        variant.copy(currentStock = variant.currentStock + delta)
    }
}
