/*
 * Wraps a downstream collector of domain orders so it accepts order entity lists, converting each
 * list before forwarding it.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.OrderEntity
import com.garmenix.project.domain.models.supabase.OrderDomain
import kotlinx.coroutines.flow.FlowCollector

class OrdersByStatusMappedCollector(
    private val downstream: FlowCollector<List<OrderDomain>>,
) : FlowCollector<List<OrderEntity>> {
    override suspend fun emit(value: List<OrderEntity>) {
        // Empty lists are still forwarded, and element order is kept.
        downstream.emit(value.map { it.toDomain() })
    }
}
