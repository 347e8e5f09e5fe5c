package com.garmenix.project.data.sync

import kotlin.time.Instant

/**
 * Pulls products changed since [since]. Returns whether the pull succeeded.
 */
internal suspend fun SyncEngineImpl.pullProducts(businessId: String, since: Instant): Boolean =
    pullCoordinator.pullProductsInternal(businessId, since)
