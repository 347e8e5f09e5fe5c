/*
 * Bundles orders, products and a string-to-string category name map into one input value, each
 * defaulting to empty.
 */
package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

data class ProductInsightsSource(
    val orders: List<OrderDomain> = emptyList(),
    val products: List<ProductDomain> = emptyList(),
    val categoryNames: Map<String, String> = emptyMap(),
)
