package com.garmenix.project.ui.screens.composables.navigation

import com.garmenix.project.data.sync.models.SyncState

import kotlinx.coroutines.flow.FlowCollector

class BootstrapSyncFilterCollector(
    private val downstream: FlowCollector<SyncState?>,
) : FlowCollector<SyncState> {
    // Passes the state on only while a blocking bootstrap sync rules out offline use.
    override suspend fun emit(value: SyncState) {
        val filteredValue = if (value.isBlockingBootstrapSync && !value.canContinueOffline) {
            value
        } else {
            null
        }
        // Emits null instead of skipping, so every upstream state yields one value and downstream
        // sees when blocking ends.
        downstream.emit(filteredValue)
    }
}
