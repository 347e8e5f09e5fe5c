package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.admin.AdminFeatureUsageDomain
import com.garmenix.project.domain.models.admin.AdminStatsDomain
import com.garmenix.project.domain.models.admin.NudgeSendRequest
import com.garmenix.project.domain.models.admin.NudgeSendResultDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Admin-only reads and actions. latestStats can be read without suspending and is null when no
 * stats have been fetched yet.
 */
interface AdminRepository {

    /**
     * @return true when the authenticated user is a platform admin.
     */
    suspend fun isPlatformAdmin(): Boolean

    /**
     * The last-fetched stats. Synchronous — callers don't need
     * a suspend frame to read the cache.
     */
    val latestStats: StateFlow<AdminStatsDomain?>

    /**
     * Fetches the stats as a DataResult. Read latestStats for the last-fetched value without a
     * suspend call.
     */
    suspend fun getStats(): DataResult<AdminStatsDomain>

    /** Per-tool usage over the last [days] days. */
    suspend fun getFeatureUsage(days: Int): DataResult<AdminFeatureUsageDomain>

    /** Sends an admin-authored push batch to the chosen cohort. */
    suspend fun sendNudge(request: NudgeSendRequest): DataResult<NudgeSendResultDomain>

    /**
     * Refresh signal for growth data. Each emission means some growth data
     * changed — the caller picks what to re-pull.
     */
    val growthChanges: Flow<Unit>
}
