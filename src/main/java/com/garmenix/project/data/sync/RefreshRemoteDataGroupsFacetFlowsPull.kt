/*
 * Binds a business id to the coordinator's facet flows pull and passes it a new callback on each
 * call, which forwards sync state updates to the same engine.
 */
package com.garmenix.project.data.sync

internal class RefreshRemoteDataGroupsFacetFlowsPull(
    private val syncEngine: SyncEngineImpl,
    private val businessId: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        syncEngine.pullCoordinator.pullFacetFlowsInternal(
            businessId,
            RefreshRemoteDataGroupsFacetSetSyncStateFunction(syncEngine),
        )
}
