/*
 * Exposes a flow of restock line entity lists as a flow of restock line items, converting each
 * list as it arrives.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.RestockRequestLineEntity
import com.garmenix.project.domain.models.RestockLineItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveRestockRequestLinesFlow(
    private val upstream: Flow<List<RestockRequestLineEntity>>,
) : Flow<List<RestockLineItem>> {
    override suspend fun collect(collector: FlowCollector<List<RestockLineItem>>) {
        // Work starts only when collect is called, and each collection collects upstream again
        // through a new converting collector.
        upstream.collect(ObserveRestockRequestLinesCollector(collector))
    }
}
