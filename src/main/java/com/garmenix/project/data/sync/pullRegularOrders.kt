package com.garmenix.project.data.sync

import kotlin.time.Instant

/**
 * Pulls regular orders changed since [since]. Returns whether the pull
 * succeeded.
 */
internal suspend fun SyncEngineImpl.pullRegularOrders(businessId: String, since: Instant): Boolean =
    dependencies.regularOrderSync.pull(businessId, since)
