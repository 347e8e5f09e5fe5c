/*
 * Converts each nullable product entity from upstream into a nullable domain model and hands it to
 * the wrapped collector.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toProductDomain
import com.garmenix.project.database.ProductEntity
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.FlowCollector

class ProductDomainCollector(private val downstream: FlowCollector<ProductDomain?>) :
    FlowCollector<ProductEntity?> {
    override suspend fun emit(value: ProductEntity?) {
        // A null entity is forwarded as null, not skipped, so downstream still sees that no
        // product exists.
        val domain = value?.toProductDomain()
        downstream.emit(domain)
    }
}
