package com.garmenix.project.domain.usecases.checkoutstock

import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * Re-validates an order's goods at checkout. Stock is re-read from the local repositories.
 *
 * Returns an empty list when checkout can proceed; otherwise the shortfalls the user must fix.
 * Service items (no stock) are ignored.
 */
interface CheckoutStockCheck {
    /**
     * Items with nothing left to deduct never produce a shortfall, so an order with only such
     * items returns an empty list.
     */
    suspend operator fun invoke(order: OrderDomain): List<StockShortfall>
}
