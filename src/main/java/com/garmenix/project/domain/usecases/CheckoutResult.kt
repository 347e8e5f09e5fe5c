/*
 * Models the outcome of a checkout step as a closed set of cases. Success carries the created
 * order ids and the updated order. OutOfStock lists per-item shortfalls and rebuilds its message
 * on each access. Failed may carry no message, and Incomplete carries no data.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.usecases.checkoutstock.StockShortfall
import com.garmenix.project.domain.usecases.checkoutstock.toCheckoutMessage

sealed interface CheckoutResult {
    data class Success(
        val orderIds: List<String>,
        val updatedOrder: OrderDomain,
    ) : CheckoutResult

    data object Incomplete : CheckoutResult

    /** Insufficient stock, described by [shortfalls]. */
    data class OutOfStock(
        val shortfalls: List<StockShortfall>,
    ) : CheckoutResult {
        /** Flat message built from [shortfalls]. */
        val message: String get() = shortfalls.toCheckoutMessage()
    }

    data class Failed(
        val message: String?,
    ) : CheckoutResult
}
