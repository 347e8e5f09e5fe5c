/*
 * Pushes locally recorded trial start times to the server one business at a time, reconciling each
 * with the server's answer. Rows come from the local unsynced-trial query, and each push may be
 * preceded by a refresh of the owner's memberships. The remote startTrial result decides whether
 * the local row is marked synced, rewritten with the server's start, or left for a later call.
 * pushPendingTrialGrants returns true on every path, so callers cannot tell failure from success
 * by its value.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

private const val TAG = "TrialGrantSyncPusher"

class TrialGrantSyncPusher(
    private val local: SyncLocalRepositories,
    private val remote: SyncRemoteRepositories,
) {
    private val businessLocal: BusinessLocalRepository get() = local.businessLocal
    private val businessRemote: BusinessRepository get() = remote.businessRemote

    /**
     * Read pending trial grants first. For each pending row, refresh the
     * owner's memberships before pushing the trial start to the server.
     * Access errors defer the row instead of reporting a failure.
     */
    suspend fun pushPendingTrialGrants(): Boolean {
        val unsyncedResult = businessLocal.getUnsyncedTrialBusinesses()
        val unsyncedList = when (unsyncedResult) {
            is DataResult.Success -> unsyncedResult.data
            is DataResult.Error -> {
                Logger.logError("$TAG: pushPendingTrialGrants failed to read local unsynced trial grants: ${unsyncedResult.message}")
                // A local read error is logged and still reported as true.
                return true
            }
        }

        // Rows whose trialStartedAt is null are dropped; each kept row becomes a pair of
        // businessId and local start time.
        val pending = unsyncedList.mapNotNull { business ->
            business.trialStartedAt?.let { business.businessId to it }
        }
        if (pending.isEmpty()) return true

        Logger.log("$TAG: pushPendingTrialGrants ${pending.size} pending", TAG)

        for ((businessId, localStartedAt) in pending) {
            val businessResult = businessLocal.getBusinessById(businessId)
            // A lookup error, a missing business or a null ownerId all give an empty id, which
            // skips the refresh but not the push.
            val ownerId = when (businessResult) {
                is DataResult.Success -> businessResult.data?.ownerId.orEmpty()
                is DataResult.Error -> ""
            }

            if (ownerId.isNotBlank()) {
                // A failed refresh is only logged; the trial push below still runs.
                when (val refresh = businessRemote.syncOwnerMemberships(ownerId)) {
                    is DataResult.Success -> Logger.log(
                        "$TAG: pushPendingTrialGrants refreshed owner memberships ownerId=$ownerId synced=${refresh.data}",
                        TAG,
                    )
                    is DataResult.Error -> Logger.logError(
                        "$TAG: pushPendingTrialGrants owner membership refresh failed ownerId=$ownerId: ${refresh.message}",
                    )
                }
            }

            when (val pushResult = businessRemote.startTrial(businessId, localStartedAt)) {
                is DataResult.Success -> {
                    val canonicalStart: Instant? = pushResult.data
                    // A non-null server start that differs from the local one wins: if the local
                    // start is 10:00 and the server returns 09:58, adoptRemoteTrialStart writes
                    // 09:58 locally. A null or equal value marks the row synced instead.
                    if (canonicalStart != null && canonicalStart != localStartedAt) {
                        Logger.log(
                            "$TAG: pushPendingTrialGrants businessId=$businessId lost race, adopting server value $canonicalStart",
                            TAG,
                        )
                        businessLocal.adoptRemoteTrialStart(businessId, canonicalStart)
                    } else {
                        businessLocal.markTrialSynced(businessId)
                    }
                }
                is DataResult.Error -> {
                    // Neither error branch touches the local row, so it stays unsynced and is read
                    // again on the next call; the check only changes how the error is logged.
                    if (isFatalBusinessAccessIssue(pushResult.message)) {
                        Logger.log(
                            "$TAG: pushPendingTrialGrants deferred businessId=$businessId until membership is ready: ${pushResult.message}",
                            TAG,
                        )
                    } else {
                        Logger.logError(
                            "$TAG: pushPendingTrialGrants FAILED businessId=$businessId: ${pushResult.message}",
                        )
                    }
                }
            }
        }
        return true
    }

    private fun isFatalBusinessAccessIssue(message: String?): Boolean {
        // A null message becomes empty and matches nothing, so it counts as a non-access failure.
        // The checks are case-insensitive substring matches, so any message containing "not found"
        // anywhere is treated as an access issue.
        val normalized = message ?: ""
        return normalized.contains("P0001", ignoreCase = true) ||
            normalized.contains("not a member of this business", ignoreCase = true) ||
            normalized.contains("not found", ignoreCase = true) ||
            normalized.contains("access revoked", ignoreCase = true)
    }
}
