/*
 * Picks the order lines that still need stock deducted and reads current product and variant
 * records from the local repositories, once per distinct id. It then passes the lines and the
 * lookup maps to findStockShortfalls. A lookup that does not return DataResult.Success is left out
 * of its map.
 */
package com.garmenix.project.domain.usecases.checkoutstock

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.utils.DataResult

class CheckoutStockCheckImpl(
    private val productLocal: ProductLocalRepository,
    private val productVariantLocal: ProductVariantLocalRepository,
) : CheckoutStockCheck {

    override suspend operator fun invoke(order: OrderDomain): List<StockShortfall> {
        // Lines with a blank product id are dropped, as are fully processed lines (for example,
        // quantity 5 with 5 processed leaves 0).
        val lines = order.items.filter {
            it.productItemId.isNotBlank() && it.remainingToDeduct() > 0.0
        }

        // Load fresh stock levels for every product (and variant) in the cart, one lookup per
        // distinct id, then delegate to the pure matcher.
        val products: Map<String, ProductDomain> = lines
            .map { it.productItemId }
            .distinct()
            .mapNotNull { id -> (productLocal.getProductById(id) as? DataResult.Success)?.data }
            .associateBy { it.id }

        // An absent variant makes the matcher fall back to the product's own stock.
        val variants: Map<String, ProductVariantDomain> = lines
            .mapNotNull { it.variantId }
            .distinct()
            .mapNotNull { id -> (productVariantLocal.getVariantById(id) as? DataResult.Success)?.data }
            .associateBy { it.id }

        return findStockShortfalls(lines, products, variants)
    }
}
