package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain

/**
 * Raw facts behind the Stock Tracker: product updates, stock adjustment requests and products.
 */
data class StockTrackerSource(
    val updates: List<ProductUpdateDomain> = emptyList(),
    val requests: List<StockAdjustmentRequestDomain> = emptyList(),
    val products: List<ProductDomain> = emptyList(),
)
