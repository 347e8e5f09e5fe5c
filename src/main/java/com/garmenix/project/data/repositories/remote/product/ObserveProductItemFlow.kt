/*
 * Wraps a ProductDomain flow so that each collect call collects the source through an
 * ObserveProductItemCollector around the caller's collector.
 */
package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveProductItemFlow(private val source: Flow<ProductDomain>) :
        Flow<ProductDomain> {
    override suspend fun collect(collector: FlowCollector<ProductDomain>) {
        // The source is collected afresh on every collect call, and nothing is shared between
        // collectors.
        source.collect(ObserveProductItemCollector(collector))
    }
}
