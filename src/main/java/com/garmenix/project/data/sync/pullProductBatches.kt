package com.garmenix.project.data.sync

import kotlin.time.Instant

/**
 * Pulls product batches through the pull coordinator. Returns whether the
 * pull succeeded.
 */
internal suspend fun SyncEngineImpl.pullProductBatches(businessId: String, since: Instant): Boolean =
    pullCoordinator.pullProductBatchesInternal(businessId, since)
