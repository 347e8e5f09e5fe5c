/*
 * Binds a business id to the coordinator's order pull, so callers pass only the since Instant and
 * receive the pull's Boolean.
 */
package com.garmenix.project.data.sync

import kotlin.time.Instant

internal class RefreshRemoteDataGroupsOrdersPull(
    private val syncEngine: SyncEngineImpl,
    private val businessId: String,
) : suspend (Instant) -> Boolean {
    override suspend fun invoke(since: Instant): Boolean =
        syncEngine.pullCoordinator.pullOrdersInternal(businessId, since)
}
