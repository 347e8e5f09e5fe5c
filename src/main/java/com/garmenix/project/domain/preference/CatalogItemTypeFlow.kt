/*
 * Re-emits every string from the wrapped flow to the collector, unchanged and in order.
 */
package com.garmenix.project.domain.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

//region CatalogItemTypeFlow
class CatalogItemTypeFlow(private val upstream: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collection of this flow starts a fresh collection of the upstream.
        upstream.collect { value ->
            collector.emit(value)
        }
    }
}
//endregion
