/*
 * Maps each list of product entities from upstream to domain models, one element at a time, and
 * emits the result downstream.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toProductDomain
import com.garmenix.project.database.ProductEntity
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.FlowCollector

class ProductsByBusinessIdCollector(private val downstream: FlowCollector<List<ProductDomain>>) :
    FlowCollector<List<ProductEntity>> {
    override suspend fun emit(value: List<ProductEntity>) {
        // The mapped list keeps the order of the entities it came from.
        val list = value.map { it.toProductDomain() }
        downstream.emit(list)
    }
}
