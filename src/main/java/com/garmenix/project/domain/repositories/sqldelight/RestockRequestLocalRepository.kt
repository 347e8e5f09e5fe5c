/*
 * Declares how restock requests and their line items are stored on the device. Requests can be
 * inserted with their lines in one call or header first, then read, observed and moved through
 * status and received-quantity updates. Deletion runs in two steps: softDeleteRestockRequest sets
 * a deletedAt, getPendingDeleteRestockRequests lists such rows for sync, and deleteRestockRequest
 * removes them. Lines have their own insert, delete and failure calls keyed by line id.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface RestockRequestLocalRepository {
    /**
     * The request and its lines go in together with one Boolean result, so a caller gets a single
     * outcome for the header and every line.
     */
    suspend fun insertRestockRequestWithLines(request: RestockRequestDomain, lines: List<RestockLineItem>): DataResult<Boolean>
    suspend fun getRestockRequestById(id: String): DataResult<RestockRequestDomain?>
    /**
     * Writes only the header; lines can then be added one at a time with insertRestockRequestLine.
     */
    suspend fun insertRestockRequestHeader(request: RestockRequestDomain): DataResult<Boolean>
    fun observeRestockRequestsByBusinessId(businessId: String): Flow<List<RestockRequestDomain>>
    suspend fun getRestockRequestsByBusinessId(businessId: String): DataResult<List<RestockRequestDomain>>
    fun observeRestockRequestLines(requestId: String): Flow<List<RestockLineItem>>

    /**
     * receivedAt is nullable, so a status change that has no receipt time can pass null.
     */
    suspend fun updateRestockRequestStatus(id: String, status: RestockRequestStatus, updatedAt: String, receivedAt: String?): DataResult<Boolean>
    /**
     * Works on one line by line id, so receiving a whole request takes one call per line;
     * receivingNote may be null.
     */
    suspend fun updateRestockRequestLineReceived(lineId: String, receivedQty: Double, receivingNote: String?, updatedAt: String): DataResult<Boolean>
    /**
     * Only sets the deletion time; the row stays until deleteRestockRequest is called for it.
     */
    suspend fun softDeleteRestockRequest(id: String, deletedAt: String): DataResult<Boolean>

    // ----- Sync queue helpers -----
    /** Header rows not yet synced. */
    suspend fun getUnsyncedRestockRequests(businessId: String): DataResult<List<RestockRequestDomain>>
    /** Soft-deleted rows awaiting removal. */
    suspend fun getPendingDeleteRestockRequests(businessId: String): DataResult<List<RestockRequestDomain>>
    /** Marks a header synced. */
    suspend fun markRestockRequestSynced(id: String, updatedAt: String?): DataResult<Boolean>
    /** Records a sync failure with error text. */
    suspend fun markRestockRequestSyncFailed(id: String, error: String): DataResult<Boolean>
    /** Hard-deletes a request. */
    suspend fun deleteRestockRequest(id: String): DataResult<Boolean>
    /** Inserts a line. `isSynced` defaults to true. */
    suspend fun insertRestockRequestLine(line: RestockLineItem, isSynced: Boolean = true): DataResult<Boolean>
    /** Hard-delete a single line by id. */
    suspend fun deleteRestockRequestLine(lineId: String): DataResult<Boolean>
    /** Marks a line as sync-failed. */
    suspend fun markRestockRequestLineSyncFailed(lineId: String, error: String): DataResult<Boolean>
}
