/*
 * Wraps a downstream collector of domain order items so it accepts entity lists, converting each
 * list before forwarding it.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.OrderItemEntity
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import kotlinx.coroutines.flow.FlowCollector

class OrderItemsByBusinessIdMappedCollector(
    private val downstream: FlowCollector<List<OrderItemDomain>>,
) : FlowCollector<List<OrderItemEntity>> {
    override suspend fun emit(value: List<OrderItemEntity>) {
        // Empty lists are still forwarded, and element order is kept.
        downstream.emit(value.map { it.toDomain() })
    }
}
