package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.sources.remote.supabase.models.inventory.StockAdjustmentRequestDto
import kotlinx.coroutines.flow.FlowCollector

class StockAdjustmentRequestsMappingCollector(
    private val collector: FlowCollector<List<StockAdjustmentRequestDomain>>,
) : FlowCollector<List<StockAdjustmentRequestDto>> {
    override suspend fun emit(value: List<StockAdjustmentRequestDto>) {
        // Waits until the downstream collector handles the list, so a slow consumer pauses
        // upstream; size and order are kept.
        collector.emit(value.map { it.toDomain() })
    }
}
