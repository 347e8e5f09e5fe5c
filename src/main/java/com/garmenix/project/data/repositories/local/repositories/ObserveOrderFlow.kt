package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.OrderEntity
import com.garmenix.project.domain.models.supabase.OrderDomain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveOrderFlow(
    private val source: Flow<OrderEntity?>
) : Flow<OrderDomain?> {
    override suspend fun collect(collector: FlowCollector<OrderDomain?>) {
        source.collect {
            // Null rows pass through as null rather than being dropped.
            collector.emit(it?.toDomain())
        }
    }
}
