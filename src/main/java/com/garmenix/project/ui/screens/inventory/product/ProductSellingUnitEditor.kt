/*
 * Defines the contract for watching and saving a product's selling units.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface ProductSellingUnitEditor {
    /**
     * Returns a stream of the units for the given product.
     */
    fun observe(productId: String): Flow<List<ProductSellingUnitDomain>>

    /**
     * Hands back the outcome wrapped in a DataResult.
     */
    suspend fun save(units: List<ProductSellingUnitDomain>): DataResult<Unit>
}
