package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain

/**
 * Declaration order sets ordinal and compareTo: OUT < LOW < IN_STOCK.
 */
enum class StockStatus {
    OUT,

    LOW,

    IN_STOCK,
}

// ============================================================
// Stock health helpers
// ------------------------------------------------------------
// Thresholds:
//   - OUT      : currentStock <= 0
//   - LOW      : currentStock <= reorderLevel (when threshold > 0)
//   - IN_STOCK : otherwise
// Services never have stock status (isService == true → null).
// ============================================================

/**
 * Pure function of two numbers, so callers holding either a parent
 * or a variant just pass the stock and threshold they care about.
 */
fun stockStatusOf(
    currentStock: Double,
    reorderLevel: Double,
): StockStatus {
    // Checked first, so empty or negative stock is OUT even under a threshold: stock 0 with level
    // 5 gives OUT, not LOW.
    if (currentStock <= 0.0) return StockStatus.OUT
    // Equality counts as LOW (stock 5, level 5). A threshold of 0 or less disables LOW entirely.
    if (reorderLevel > 0.0 && currentStock <= reorderLevel) return StockStatus.LOW
    return StockStatus.IN_STOCK
}

/**
 * Product-level convenience. `reorderLevel` is stored as a text
 * number on products — parse it null-safely here.
 * Returns `null` for services, which skip stock tracking.
 */
fun ProductDomain.stockStatus(): StockStatus? {
    if (isService) return null
    val threshold = reorderLevel.toDoubleOrNull() ?: 0.0
    return stockStatusOf(currentStock = currentStock, reorderLevel = threshold)
}

/**
 * Parsed reorder threshold for a product; 0.0 when the stored
 * text is not a number.
 */
val ProductDomain.reorderThreshold: Double
    get() = reorderLevel.toDoubleOrNull() ?: 0.0

/**
 * Ids to offer for restocking.
 *
 * For a product with variants, the ids of its variants that are
 * LOW/OUT, each measured against the parent's reorder threshold.
 * For a product without variants, the product's own id when it is
 * LOW/OUT.
 *
 * Services never appear on a restock list — they carry no
 * physical stock.
 */
fun restockCandidateIds(
    products: List<ProductDomain>,
    variants: List<ProductVariantDomain>,
): List<String> {
    // Grouped once so each product's variants are a map lookup.
    val byParent = variants.groupBy { it.parentProductId }
    return products
        .filterNot { it.isService }
        .flatMap { product ->
            if (product.hasVariants) {
                // A product flagged with variants but having none listed yields no ids, not its
                // own id.
                byParent[product.id].orEmpty()
                    .filter { stockStatusOf(it.currentStock, product.reorderThreshold) != StockStatus.IN_STOCK }
                    .map { it.id }
            } else {
                listOfNotNull(
                    product.id.takeIf {
                        // Services were filtered out above, so null never reaches here; LOW and
                        // OUT both qualify.
                        product.stockStatus() != StockStatus.IN_STOCK
                    },
                )
            }
        }
}
