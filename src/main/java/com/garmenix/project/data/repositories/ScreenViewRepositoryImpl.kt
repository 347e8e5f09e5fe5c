package com.garmenix.project.data.repositories

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.repositories.ScreenViewRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.screenview.ScreenViewNetworkDataSource
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Default [ScreenViewRepository]. Records screen opens directly, except when
 * the same screen was already recorded for the same business less than
 * [RECORD_INTERVAL] ago — in that case the open is skipped entirely.
 */
class ScreenViewRepositoryImpl(
    private val screenViewNetworkDataSource: ScreenViewNetworkDataSource,
) : ScreenViewRepository {

    private val mutex = Mutex()

    /**
     * When each (businessId, screen) pair was last recorded successfully in
     * this session. Held in memory only, so it is lost on process death.
     */
    private val lastRecordedAt =
        mutableMapOf<Pair<String, ScreenViewKey>, Instant>()

    override suspend fun recordScreenView(
        businessId: String,
        screenKey: ScreenViewKey,
    ): DataResult<Boolean> {
        val cacheKey = businessId to screenKey
        val now = OraClock.now()
        // The lock covers only this check, not the network call, so concurrent opens of one pair
        // can each be sent.
        val alreadyRecentlyRecorded = mutex.withLock {
            // A pair never recorded counts as not recent; once RECORD_INTERVAL has fully passed
            // since the last record, the view is sent again.
            lastRecordedAt[cacheKey]?.let { now - it < RECORD_INTERVAL } ?: false
        }
        // Success(false) marks a skipped open, not a failure.
        if (alreadyRecentlyRecorded) return DataResult.Success(false)

        return when (
            val result = screenViewNetworkDataSource.recordScreenView(
                businessId = businessId,
                screenKey = screenKey.key,
            )
        ) {
            is NetworkResult.Success -> {
                // Only a successful send is stamped, using the time taken before the call, so a
                // failed send is retried on the next open.
                mutex.withLock { lastRecordedAt[cacheKey] = now }
                DataResult.Success(result.data)
            }

            is NetworkResult.Error -> {
                Logger.log(
                    "ScreenViewRepository: failed to record ${screenKey.key} view: ${result.message}",
                )
                DataResult.Error(result.message)
            }
        }
    }

    private companion object {
        val RECORD_INTERVAL = 30.minutes
    }
}
