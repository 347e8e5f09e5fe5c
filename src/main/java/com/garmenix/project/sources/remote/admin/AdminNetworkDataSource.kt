package com.garmenix.project.sources.remote.admin

import com.garmenix.project.sources.remote.models.NetworkResult
import kotlinx.coroutines.flow.Flow

/**
 * Admin remote calls. Fetches return NetworkResult, while the admin check returns a plain Boolean
 * and growth signals come as a stream.
 */
interface AdminNetworkDataSource {
    /** Returns true if the current caller is a platform admin. */
    suspend fun isPlatformAdmin(): Boolean

    /**
     * Takes no day window, unlike fetchFeatureUsage.
     */
    suspend fun fetchStats(): NetworkResult<AdminStatsDto>

    /** Feature usage and favourite breakdown. */
    suspend fun fetchFeatureUsage(days: Int): NetworkResult<AdminFeatureUsageDto>

    /** Sends a batch of re-engagement nudges. */
    suspend fun sendNudge(request: AdminSendNudgeRequestDto): NetworkResult<AdminSendNudgeResultDto>

    /**
     * Live growth signals: emits when something admin-visible changes. A refetch trigger,
     * not a precise payload.
     */
    val growthSignals: Flow<Unit>
}
