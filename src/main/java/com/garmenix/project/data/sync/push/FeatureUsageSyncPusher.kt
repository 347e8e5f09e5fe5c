/*
 * Uploads a business's unsynced feature visits, then prunes old synced local rows. Pending rows go
 * up in chunks of ten, tagged with the install id, and only chunks the server accepts are marked
 * synced, so failed chunks are retried on a later call. Pruning runs after the uploads even when
 * nothing was pending. Failures are logged, never thrown, except cancellation.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.domain.preference.InstallIdProvider
import com.garmenix.project.domain.repositories.sqldelight.FeatureVisitLocalRepository
import com.garmenix.project.domain.repositories.supabase.FeatureUsageRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import java.util.concurrent.CancellationException
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime


private const val TAG = "FeatureUsageSyncPusher"

class FeatureUsageSyncPusher(
    private val featureVisitLocal: FeatureVisitLocalRepository,
    private val featureUsageRepository: FeatureUsageRepository,
    private val installIdProvider: InstallIdProvider,
) {
    suspend fun pushPendingFeatureVisits(businessId: String) {
        try {
            // A failed local read counts as no pending rows, so nothing uploads but pruning still
            // runs.
            val pending = (featureVisitLocal.getUnsyncedVisits(businessId) as? DataResult.Success)?.data ?: emptyList()
            if (pending.isNotEmpty()) {
                val deviceId = installIdProvider.installId()
                // Upload in chunks of 10; only chunks that uploaded successfully are marked synced.
                pending.chunked(10).forEach { chunk ->
                    val result = featureUsageRepository.uploadVisits(businessId, deviceId, chunk)
                    // A failed chunk is logged and skipped; the chunks after it are still tried.
                    when (result) {
                        is DataResult.Success -> featureVisitLocal.markSynced(chunk)
                        is DataResult.Error -> Logger.logError("$TAG: pushPendingFeatureVisits FAILED ${chunk.size} rows: ${result.message}")
                    }
                }
            }

            // Prune synced visits older than the retention cutoff, whether or not anything was pushed.
            val cutoff = OraClock.now()
                .minus(KEEP_SYNCED_FOR)
                .toLocalDateTime(TimeZone.currentSystemDefault())
                .date
                .toString()
            // The cutoff is an ISO calendar date in the device's time zone, so pruning works to
            // whole days.
            featureVisitLocal.deleteSyncedBefore(businessId, cutoff)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the general catch below.
            throw e
        } catch (e: Exception) {
            // Any other exception ends the remaining uploads and pruning for this call.
            Logger.logError("$TAG: pushPendingFeatureVisits crashed: ${e.message}", e)
        }
    }
}
