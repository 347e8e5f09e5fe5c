/*
 * Binds a business id to the coordinator's roles pull as a no-argument suspend function returning
 * its Boolean.
 */
package com.garmenix.project.data.sync

internal class RefreshRemoteDataGroupsRolesPull(
    private val syncEngine: SyncEngineImpl,
    private val businessId: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        syncEngine.pullCoordinator.pullRolesInternal(businessId)
}
