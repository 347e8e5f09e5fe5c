/*
 * Declares how return approval requests are stored on the device, observed per business or per
 * order. Local edits go through saveRequestUnsynced and are read back per business by
 * getUnsyncedRequests. After sync, a request is saved whole via saveSyncedRequest, while failures
 * are recorded by id.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface ReturnApprovalRequestLocalRepository {
    fun observeRequestsByBusinessId(businessId: String): Flow<List<ReturnApprovalRequestDomain>>
    fun observeRequestsForOrder(orderId: String): Flow<List<ReturnApprovalRequestDomain>>
    /** A request that is not on this device comes back as Success(null). */
    suspend fun getRequestById(id: String): DataResult<ReturnApprovalRequestDomain?>

    suspend fun saveRequestUnsynced(request: ReturnApprovalRequestDomain): DataResult<Unit>
    suspend fun getUnsyncedRequests(businessId: String): DataResult<List<ReturnApprovalRequestDomain>>
    /**
     * Takes the whole request instead of an id, so there is no separate mark-synced call here.
     */
    suspend fun saveSyncedRequest(request: ReturnApprovalRequestDomain): DataResult<Unit>
    suspend fun saveRequestsFromRemote(requests: List<ReturnApprovalRequestDomain>): DataResult<Unit>
    suspend fun markRequestSyncFailed(id: String, error: String): DataResult<Unit>
}
