/*
 * Presents a flow of order item entity lists as a flow of domain lists, converting inside
 * OrderItemsByBusinessIdMappedCollector as each upstream list arrives.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.OrderItemEntity
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OrderItemsByBusinessIdMappedFlow(
    private val upstream: Flow<List<OrderItemEntity>>,
) : Flow<List<OrderItemDomain>> {
    override suspend fun collect(collector: FlowCollector<List<OrderItemDomain>>) {
        // Every collect call collects upstream again.
        upstream.collect(OrderItemsByBusinessIdMappedCollector(collector))
    }
}
