/*
 * Replaces the per-product selling units map on every emission by grouping units by productId, so
 * a product with no units has no key.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import kotlinx.coroutines.flow.FlowCollector

class SellingUnitsCollector(private val model: CatalogScreenModel) : FlowCollector<List<ProductSellingUnitDomain>> {
    override suspend fun emit(value: List<ProductSellingUnitDomain>) {
        model.updateState { state ->
            state.copy(sellingUnitsByProduct = value.groupBy { it.productId })
        }
    }
}
