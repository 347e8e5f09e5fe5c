/*
 * Turns a flow of restock request lists into a flow of counts, recomputed for every list the
 * source emits.
 */
package com.garmenix.project.ui.screens.composables.inventory

import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.RestockRequestStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class InventoryRequestCountFlow(
    private val source: Flow<List<RestockRequestDomain>>
) : Flow<Int> {
    /**
     * Each collector starts its own collection of the source, and an empty list yields 0.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Emits the number of requests that have not been received yet
        source.map { requests ->
            requests.count { it.status != RestockRequestStatus.RECEIVED }
        }.collect(collector)
    }
}
