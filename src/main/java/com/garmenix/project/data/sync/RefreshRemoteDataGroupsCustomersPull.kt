/*
 * Binds a business id to the customer pull, so callers supply only the since Instant and get the
 * pull's Boolean back unchanged.
 */
package com.garmenix.project.data.sync

import kotlin.time.Instant

internal class RefreshRemoteDataGroupsCustomersPull(
    private val syncEngine: SyncEngineImpl,
    private val businessId: String,
) : suspend (Instant) -> Boolean {
    override suspend fun invoke(since: Instant): Boolean =
        syncEngine.dependencies.customerSync.pull(businessId, since)
}
