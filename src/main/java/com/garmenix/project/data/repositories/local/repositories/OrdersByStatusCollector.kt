package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.models.supabase.OrderDomain
import kotlinx.coroutines.flow.FlowCollector

class OrdersByStatusCollector(
    private val downstream: FlowCollector<List<OrderDomain>>,
) : FlowCollector<List<OrderDomain>> {
    override suspend fun emit(value: List<OrderDomain>) {
        downstream.emit(value)
    }
}
