/*
 * Presents a flow of ProductDto lists as a flow of ProductDomain lists by collecting the source
 * through ProductItemsMappingCollector, which converts each emission.
 */
package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProductItemsMappingFlow(
    private val flow: Flow<List<ProductDto>>,
) : Flow<List<ProductDomain>> {
    /**
     * Each call to collect collects the wrapped flow again.
     */
    override suspend fun collect(collector: FlowCollector<List<ProductDomain>>) {
        flow.collect(
            ProductItemsMappingCollector(collector),
        )
    }
}
