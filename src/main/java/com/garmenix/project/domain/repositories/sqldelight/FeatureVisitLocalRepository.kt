package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.FeatureVisitDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Local feature-usage tracker. [recordVisit] records a visit of a screen on a
 * platform; the caller supplies the device's [usageDate] and [visitedAt].
 * Unsynced visits are read for upload and marked synced afterwards.
 */
interface FeatureVisitLocalRepository {
    /**
     * userId is nullable, so a visit may be recorded with no user. usageDate and visitedAt come
     * from the caller's device clock.
     */
    suspend fun recordVisit(
        businessId: String,
        userId: String?,
        usageDate: String,
        screenKey: String,
        platform: String,
        visitedAt: String
    ): DataResult<Boolean>

    suspend fun getUnsyncedVisits(businessId: String): DataResult<List<FeatureVisitDomain>>
    /**
     * Takes the visit objects rather than ids, so pass the list read from getUnsyncedVisits.
     */
    suspend fun markSynced(visits: List<FeatureVisitDomain>): DataResult<Boolean>
    /**
     * The cutoff is a usageDate String, compared in whatever format recordVisit stored.
     */
    suspend fun deleteSyncedBefore(businessId: String, usageDate: String): DataResult<Boolean>
}
