package com.garmenix.project.data.sync

import kotlin.time.Instant

/**
 * Pulls selling units changed since [since]. Returns whether the pull
 * succeeded.
 */
internal suspend fun SyncEngineImpl.pullSellingUnits(businessId: String, since: Instant): Boolean =
    dependencies.sellingUnitSync.pull(businessId, since)
