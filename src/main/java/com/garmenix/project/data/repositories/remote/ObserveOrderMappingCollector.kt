/*
 * Receives each nullable order DTO, converts non-null values to the domain model, passes null
 * through unchanged, and emits the result downstream in the order it arrived.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.sources.remote.supabase.models.OrderDto
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveOrderMappingCollector(
    private val downstream: FlowCollector<OrderDomain?>,
) : FlowCollector<OrderDto?> {
    override suspend fun emit(value: OrderDto?) {
        val domain = value?.toDomain()
        downstream.emit(domain)
    }
}
