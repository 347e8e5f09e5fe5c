package com.garmenix.project.data.sync

import kotlin.time.Instant

/**
 * Pulls product update rows through the pull coordinator. Returns whether the
 * pull succeeded.
 */
internal suspend fun SyncEngineImpl.pullProductUpdates(businessId: String, since: Instant): Boolean =
    pullCoordinator.pullProductUpdatesInternal(businessId, since)
