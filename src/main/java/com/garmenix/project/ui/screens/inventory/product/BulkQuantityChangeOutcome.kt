/*
 * Pairs a category bulk quantity save summary with the resulting product list, which is nullable.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary

data class BulkQuantityChangeOutcome(
    val summary: CategoryBulkQuantitySaveSummary,
    val updatedProducts: List<ProductDomain>?
)
