/*
 * Presents a nullable entity flow as a nullable domain flow by collecting the source through
 * ProductDomainCollector, which maps each value as it passes.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.ProductEntity
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProductDomainFlow(private val source: Flow<ProductEntity?>) : Flow<ProductDomain?> {
    override suspend fun collect(collector: FlowCollector<ProductDomain?>) {
        source.collect(ProductDomainCollector(collector))
    }
}
