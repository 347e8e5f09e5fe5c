/*
 * Combines orders, expense shares and products into one ProfitMetrics. Revenue and cost are summed
 * over every order item and fixed cost over the expense amounts. The order count, item count and
 * service-item count are then passed along with them to ProfitMetrics.calculate.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.ProfitMetrics
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.itemCount
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ExpenseCostShare

class AccountsProfitMetricsCalculatorImpl : AccountsProfitMetricsCalculator {
    override fun buildProfitMetrics(
        orders: List<OrderDomain>,
        expenses: List<ExpenseCostShare>,
        products: List<ProductDomain>
    ): ProfitMetrics {
        // An empty order list, or orders without items, gives a revenue of zero.
        val revenue = orders.sumOf { order -> order.items.sumOf { it.totalPrice } }
        val cost = orders.sumOf { order -> order.items.sumOf { it.totalCost } }
        val fixed = expenses.sumOf { it.amount }
        val allItems = orders.flatMap { it.items }
        // If two products share an id, associateBy keeps the last one.
        val productsById = products.associateBy { it.id }
        val itemCount = allItems.itemCount()
        // Items are matched to products by product item id, falling back to the inventory id
        val serviceItemCount = allItems.count { item ->
            val productId = item.productItemId.ifBlank { item.inventoryId ?: "" }
            // An item whose id matches no product counts as non-service, as does a matched product
            // that is not a service.
            productsById[productId]?.isService == true
        }
        return ProfitMetrics.calculate(
            revenue,
            cost,
            orders.size,
            fixed,
            itemCount,
            serviceItemCount
        )
    }
}
