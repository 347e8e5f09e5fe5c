/*
 * Maps each cached business context from the upstream flow to its owner id, one emission per
 * upstream value.
 */
package com.garmenix.project.domain.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

//region OwnerIdFlow
class OwnerIdFlow(private val upstream: Flow<CachedBusinessContext?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect { value ->
            collector.emit(value?.ownerId.orEmpty())
        }
    }
}
//endregion
