/*
 * Wraps an upstream flow of nullable order DTOs so that each collection collects upstream once and
 * forwards every value, mapped to a domain order, through ObserveOrderMappingCollector.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.sources.remote.supabase.models.OrderDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveOrderMappedFlow(
    private val upstream: Flow<OrderDto?>,
) : Flow<OrderDomain?> {
    override suspend fun collect(collector: FlowCollector<OrderDomain?>) {
        upstream.collect(ObserveOrderMappingCollector(collector))
    }
}
