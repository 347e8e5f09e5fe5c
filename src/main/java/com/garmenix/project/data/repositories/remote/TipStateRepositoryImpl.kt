/*
 * Syncs each user's onboarding tip state between local preferences and a remote store. A pull
 * merges remote state into local preferences once per user id for this instance. It then uploads
 * the merged local snapshot through the same helper that push uses, so the remote row ends up
 * matching local for the given screens.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.TipStateDomain
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.repositories.supabase.TipStateRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.UserTipStateDto
import com.garmenix.project.sources.remote.supabase.storage.onboarding.UserTipStateNetworkDataSource

import kotlin.Unit

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TipStateRepositoryImpl(
    private val network: UserTipStateNetworkDataSource,
    private val local: OnboardingPreferenceManager,
) : TipStateRepository {

    private val mutex = Mutex()

    // User ids whose remote state has already been pulled in this instance.
    private val pulledUserIds = mutableSetOf<String>()

    /**
     * Runs under the mutex so concurrent pulls for one user cannot both fetch. The result is that
     * of the final upload, or the fetch error; after a fetch error the id stays unrecorded, so a
     * later call retries.
     */
    override suspend fun pullOnce(userId: String, screens: List<String>): DataResult<Unit> = mutex.withLock {
        if (pulledUserIds.contains(userId)) return@withLock DataResult.Success(Unit)
        val r = network.fetchTipState(userId)
        when (r) {
            is NetworkResult.Success -> {
                val dto: UserTipStateDto? = r.data
                val domain = dto?.toDomain()
                if (domain != null) {
                    // Apply last known state locally when remote exists
                    val remoteSeen = domain.seenScreens.filter { it in screens }
                    remoteSeen.forEach { screen ->
                        local.markTourSeen(screen, userId)
                    }
                    local.setTipsEnabled(userId, domain.tipsEnabled)
                }
                // Recorded before the upload, so a failed upload still counts as pulled and is not
                // retried by later pulls.
                pulledUserIds.add(userId)
                // Also push current local state back to the remote
                pushLocal(userId, screens)
            }

            is NetworkResult.Error -> return@withLock DataResult.Error(r.message)
        }
    }

    override suspend fun push(userId: String, screens: List<String>): DataResult<Unit> {
        return pushLocal(userId, screens)
    }

    private suspend fun pushLocal(userId: String, screens: List<String>): DataResult<Unit> {
        val enabled = local.areTipsEnabled(userId)
        // Only the screens passed in are checked, so seen marks for any other screen are left out
        // of the uploaded set.
        val seen = screens.filter { local.hasSeenTour(it, userId) }
        val domain = TipStateDomain(tipsEnabled = enabled, seenScreens = seen.toSet())
        val dto = domain.toDto(userId)
        val r = network.upsertTipState(dto)
        return when (r) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error -> DataResult.Error(r.message)
        }
    }
}
