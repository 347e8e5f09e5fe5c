/*
 * Presents an entity-list flow as a domain-list flow: collecting it collects the source and sends
 * every emission through LowStockProductsCollector for conversion.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.ProductEntity
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LowStockProductsFlow(private val source: Flow<List<ProductEntity>>) : Flow<List<ProductDomain>> {
    override suspend fun collect(collector: FlowCollector<List<ProductDomain>>) {
        source.collect(LowStockProductsCollector(collector))
    }
}
