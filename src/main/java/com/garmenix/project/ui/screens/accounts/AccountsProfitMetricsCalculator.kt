/*
 * Declares how profit metrics are built from orders, with expense cost shares and products both
 * optional and defaulting to empty lists.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.ProfitMetrics
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ExpenseCostShare

interface AccountsProfitMetricsCalculator {
    fun buildProfitMetrics(
        orders: List<OrderDomain>,
        expenses: List<ExpenseCostShare> = emptyList(),
        products: List<ProductDomain> = emptyList(),
    ): ProfitMetrics
}
