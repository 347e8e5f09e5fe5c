/*
 * Wraps a flow of order lists so that each collection passes the downstream collector through an
 * OrdersByStatusCollector placed between it and the source.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.models.supabase.OrderDomain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OrdersByStatusFlow(private val source: Flow<List<OrderDomain>>) : Flow<List<OrderDomain>> {
    override suspend fun collect(collector: FlowCollector<List<OrderDomain>>) {
        source.collect(OrdersByStatusCollector(collector))
    }
}
