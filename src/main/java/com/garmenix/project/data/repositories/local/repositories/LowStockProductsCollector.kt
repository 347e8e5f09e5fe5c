/*
 * Wraps a downstream collector so that each list of product entities it receives is turned into
 * domain models before being passed on.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toProductDomain
import com.garmenix.project.database.ProductEntity
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.FlowCollector

class LowStockProductsCollector(private val downstream: FlowCollector<List<ProductDomain>>) :
    FlowCollector<List<ProductEntity>> {
    override suspend fun emit(value: List<ProductEntity>) {
        // An empty list maps to an empty list and is still forwarded.
        val list = value.map { it.toProductDomain() }
        downstream.emit(list)
    }
}
