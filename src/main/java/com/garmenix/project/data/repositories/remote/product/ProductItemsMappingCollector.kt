package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductDto
import kotlinx.coroutines.flow.FlowCollector

class ProductItemsMappingCollector(
    private val collector: FlowCollector<List<ProductDomain>>,
) : FlowCollector<List<ProductDto>> {
    override suspend fun emit(value: List<ProductDto>) {
        // Element order and count are kept, so an empty list is forwarded as an empty list.
        collector.emit(value.map { it.toDomain() })
    }
}
