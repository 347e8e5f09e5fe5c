/*
 * Adapts the engine's setSyncState to a six-argument function value, so code that accepts a plain
 * function type can report sync state without holding the engine itself.
 */
package com.garmenix.project.data.sync

internal class PullFacetFlowsSetSyncStateFunction(
    private val syncEngine: SyncEngineImpl,
) : (Boolean, Boolean, Float, String, String?, Boolean) -> Unit {
    override fun invoke(
        isSyncing: Boolean,
        hasPendingChanges: Boolean,
        lastSyncProgress: Float,
        lastSyncError: String,
        lastSavedAt: String?,
        lastSyncSuccessful: Boolean,
    ) {
        syncEngine.setSyncState(isSyncing, hasPendingChanges, lastSyncProgress, lastSyncError, lastSavedAt, lastSyncSuccessful)
    }
}
