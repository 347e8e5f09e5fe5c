/*
 * Wraps a SyncState flow so every upstream value reaches the collector, unchanged during a
 * bootstrap sync that blocks offline use and as null otherwise.
 */
package com.garmenix.project.ui.screens.composables.navigation

import com.garmenix.project.data.sync.models.SyncState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BootstrapSyncFilterFlow(
    private val upstream: Flow<SyncState>,
) : Flow<SyncState?> {
    override suspend fun collect(collector: FlowCollector<SyncState?>) {
        upstream.collect(BootstrapSyncFilterCollector(collector))
    }
}
