/*
 * Moves return approval requests between the local store and the remote repository for one
 * business. pushPending takes the unsynced local rows that the retry gate lets through and uploads
 * each one. On success it stores the result locally and reports success to the gate; on error it
 * marks the row failed both locally and in the gate. pull fetches remote rows since an instant,
 * saves them locally and returns whether that worked.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReturnApprovalRequestRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

private const val TAG = "ReturnApprovalSyncCoordinator"

/**
 * Key under which this entity's successes and failures are recorded in the retry gate.
 */
private const val TABLE = "return_approval_requests"

/**
 * Bidirectional sync for [ReturnApprovalRequestDomain].
 *
 * Pushes unsynced rows up (sending CANCELLED ones through the cancel call) and pulls
 * remote rows back down into the local store.
 */
class ReturnApprovalSyncCoordinator(
    private val local: ReturnApprovalRequestLocalRepository,
    private val remote: ReturnApprovalRequestRepository,
    private val retryGate: SyncRetryGate,
) {
    suspend fun pushPending(businessId: String) {
        // A local read error is treated like an empty list, so nothing is pushed and nothing is
        // logged.
        val pending = (local.getUnsyncedRequests(businessId) as? DataResult.Success)?.data.orEmpty()
        for (request in retryGate.due(TABLE, businessId, pending) { it.id }) {
            when (val result = upload(request)) {
                is DataResult.Success -> {
                    // When the remote call yields null data, the local request itself is saved as
                    // synced.
                    local.saveSyncedRequest(result.data ?: request)
                    retryGate.succeeded(TABLE, request.id)
                }
                is DataResult.Error -> {
                    Logger.logError("$TAG: push ${request.id} failed: ${result.message}")
                    local.markRequestSyncFailed(request.id, result.message)
                    retryGate.failed(TABLE, businessId, request.id, result.message)
                }
            }
        }
    }

    suspend fun pull(
        businessId: String,
        since: Instant,
    ): Boolean =
        when (val result = remote.fetch(businessId, since)) {
            is DataResult.Success -> {
                // An empty fetch counts as success without any local write.
                if (result.data.isEmpty()) {
                    true
                } else {
                    // A non-empty fetch then succeeds only if the local save succeeds.
                    local.saveRequestsFromRemote(result.data) is DataResult.Success
                }
            }
            is DataResult.Error -> {
                Logger.logError("$TAG: pull failed: ${result.message}")
                false
            }
        }

    /** A cancelled request goes up via [ReturnApprovalRequestRepository.cancel] instead of a plain send. */
    private suspend fun upload(request: ReturnApprovalRequestDomain): DataResult<ReturnApprovalRequestDomain?> =
        if (request.status == ReturnApprovalStatus.CANCELLED) {
            // The cancel call sends only the id and the requester, not the whole request.
            remote.cancel(requestId = request.id, requesterId = request.requestedBy)
        } else {
            remote.send(request)
        }
}
