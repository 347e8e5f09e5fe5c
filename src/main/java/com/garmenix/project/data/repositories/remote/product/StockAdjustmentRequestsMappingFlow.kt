/*
 * Exposes a flow of StockAdjustmentRequestDto lists as domain request lists, routing every
 * emission of the source through StockAdjustmentRequestsMappingCollector.
 */
package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.sources.remote.supabase.models.inventory.StockAdjustmentRequestDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StockAdjustmentRequestsMappingFlow(
    private val flow: Flow<List<StockAdjustmentRequestDto>>,
) : Flow<List<StockAdjustmentRequestDomain>> {
    /**
     * Suspends until the source flow completes or fails, and emissions reach the downstream
     * collector in the order the source produced them.
     */
    override suspend fun collect(collector: FlowCollector<List<StockAdjustmentRequestDomain>>) {
        flow.collect(
            StockAdjustmentRequestsMappingCollector(collector),
        )
    }
}
