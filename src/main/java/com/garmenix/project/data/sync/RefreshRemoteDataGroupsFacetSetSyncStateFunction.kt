/*
 * Forwards six sync state values unchanged to the engine's setSyncState, letting the facet flows
 * pull report progress, error text, save time and success through a plain function type.
 */
package com.garmenix.project.data.sync

internal class RefreshRemoteDataGroupsFacetSetSyncStateFunction(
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
