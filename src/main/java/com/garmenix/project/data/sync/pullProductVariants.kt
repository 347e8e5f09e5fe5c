package com.garmenix.project.data.sync

import kotlin.time.Instant

/**
 * Pulls product variants changed since [since]. Returns whether the pull
 * succeeded.
 */
internal suspend fun SyncEngineImpl.pullProductVariants(businessId: String, since: Instant): Boolean =
    pullCoordinator.pullProductVariantsInternal(businessId, since)
