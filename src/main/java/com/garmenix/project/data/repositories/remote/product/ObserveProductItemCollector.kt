package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands each product that ObserveProductItemFlow collects on to the downstream collector, in order
 * and unchanged.
 */
class ObserveProductItemCollector(private val downstream: FlowCollector<ProductDomain>) :
        FlowCollector<ProductDomain> {
    override suspend fun emit(value: ProductDomain) {
        downstream.emit(value)
    }
}
