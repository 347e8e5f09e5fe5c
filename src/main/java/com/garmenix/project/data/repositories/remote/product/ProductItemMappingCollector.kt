package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductDto
import kotlinx.coroutines.flow.FlowCollector

class ProductItemMappingCollector(
    private val collector: FlowCollector<ProductDomain?>,
) : FlowCollector<ProductDto?> {
    override suspend fun emit(value: ProductDto?) {
        // A null value is forwarded as null rather than skipped.
        collector.emit(value?.toDomain())
    }
}
