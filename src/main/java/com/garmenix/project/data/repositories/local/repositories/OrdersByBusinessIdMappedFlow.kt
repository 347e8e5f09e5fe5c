/*
 * Presents a flow of order entity lists as a flow of domain order lists, converting inside
 * OrdersByBusinessIdMappedCollector as each upstream list arrives.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.OrderEntity
import com.garmenix.project.domain.models.supabase.OrderDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OrdersByBusinessIdMappedFlow(
    private val upstream: Flow<List<OrderEntity>>,
) : Flow<List<OrderDomain>> {
    override suspend fun collect(collector: FlowCollector<List<OrderDomain>>) {
        // Every collect call collects upstream again.
        upstream.collect(OrdersByBusinessIdMappedCollector(collector))
    }
}
