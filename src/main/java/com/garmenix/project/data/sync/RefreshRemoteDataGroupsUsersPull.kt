/*
 * Binds a business id to the coordinator's users pull as a no-argument suspend function returning
 * its Boolean.
 */
package com.garmenix.project.data.sync

internal class RefreshRemoteDataGroupsUsersPull(
    private val syncEngine: SyncEngineImpl,
    private val businessId: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        syncEngine.pullCoordinator.pullUsersInternal(businessId)
}
