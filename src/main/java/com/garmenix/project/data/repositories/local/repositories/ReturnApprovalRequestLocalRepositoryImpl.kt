/*
 * Keeps return approval requests in a local SQLDelight database and reconciles them with copies
 * that arrive from the server. Observers get live lists of domain models. One-shot reads and
 * writes run on the Default dispatcher and return DataResult instead of throwing, except for
 * cancellation. Every write goes through LocalDbWriteGate, keyed by operation name and an id.
 * Unsynced local edits and local completion take priority over server data.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * SQLDelight implementation of [ReturnApprovalRequestLocalRepository].
 */
class ReturnApprovalRequestLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : ReturnApprovalRequestLocalRepository {

    private val database = Database(driverFactory)
    /**
     * A getter, so every access reads database.dbQuery again rather than caching it.
     */
    private val queries get() = database.dbQuery

    /**
     * Re-emits each time the query results change. After an error, catch emits one empty list and
     * the flow then completes, so it stops observing.
     */
    override fun observeRequestsByBusinessId(businessId: String): Flow<List<ReturnApprovalRequestDomain>> =
        queries.getReturnApprovalRequestsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
            .catch { emit(emptyList()) }

    override fun observeRequestsForOrder(orderId: String): Flow<List<ReturnApprovalRequestDomain>> =
        queries.getReturnApprovalRequestsByOrderId(orderId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
            .catch { emit(emptyList()) }

    /**
     * A missing row gives Success(null), so null means absent and Error means the read failed.
     */
    override suspend fun getRequestById(id: String): DataResult<ReturnApprovalRequestDomain?> = read {
        queries.getReturnApprovalRequestById(id).executeAsOneOrNull()
            ?.toDomain()
    }

    override suspend fun saveRequestUnsynced(
        request: ReturnApprovalRequestDomain
    ): DataResult<Unit> = write("saveRequestUnsynced", request.id) {
        // Marking the row unsynced is what makes getUnsyncedRequests return it later.
        queries.upsertReturnApprovalRequest(request.toLocal(isSynced = false))
    }

    override suspend fun getUnsyncedRequests(
        businessId: String
    ): DataResult<List<ReturnApprovalRequestDomain>> = read {
        queries.getUnsyncedReturnApprovalRequests(businessId)
            .executeAsList()
            .map { it.toDomain() }
    }

    override suspend fun saveSyncedRequest(
        request: ReturnApprovalRequestDomain
    ): DataResult<Unit> = write("saveSyncedRequest", request.id) {
        // The completion check and the upsert run in one transaction, so a synced copy from the
        // server never replaces a request already completed locally. Once the server's copy is
        // completed too, the local row counts as synced and is not sent again.
        queries.transaction {
            // For example, if the local row is COMPLETED and the server sends PENDING, nothing is
            // written. If the server sends COMPLETED, the local row is kept and only flagged as
            // synced.
            if (!isCompletedLocally(request.id)) {
                queries.upsertReturnApprovalRequest(request.toLocal(isSynced = true))
            } else if (request.status == ReturnApprovalStatus.COMPLETED) {
                // The row exists, because isCompletedLocally found it inside this same
                // transaction.
                val local = queries.getReturnApprovalRequestById(request.id).executeAsOne()
                // Keeps every local field and only clears the unsynced flag and any stored sync
                // error.
                queries.upsertReturnApprovalRequest(local.copy(is_synced = 1L, sync_error = null))
            }
        }
    }

    override suspend fun saveRequestsFromRemote(
        requests: List<ReturnApprovalRequestDomain>
    ): DataResult<Unit> = write("saveRequestsFromRemote", requests.firstOrNull()?.businessId.orEmpty()) {
        // For an empty list the transaction does nothing, apart from taking the gate.
        queries.transaction {
            requests.forEach { request ->
                val local = queries.getReturnApprovalRequestById(request.id).executeAsOneOrNull()
                // Don't clobber unsynced local work or local completion.
                val keepLocal = local != null && (local.is_synced == 0L || local.status == "COMPLETED")
                // For example, a local row with is_synced=1 and status PENDING is overwritten. A
                // row with is_synced=0 or status COMPLETED is left as it is.
                if (!keepLocal) {
                    queries.upsertReturnApprovalRequest(request.toLocal(isSynced = true))
                }
            }
        }
    }

    override suspend fun markRequestSyncFailed(
        id: String,
        error: String
    ): DataResult<Unit> = write("markRequestSyncFailed", id) {
        // Stores the error text on the row with this id.
        queries.markReturnApprovalRequestSyncFailed(error, id)
    }

    private fun isCompletedLocally(id: String): Boolean {
        // A missing row counts as not completed, so the caller upserts the server copy.
        val local = queries.getReturnApprovalRequestById(id).executeAsOneOrNull() ?: return false
        return local.status == "COMPLETED"
    }

    private suspend fun <T> read(block: () -> T): DataResult<T> = withContext(Dispatchers.Default) {
        // Cancellation is rethrown so that coroutine cancellation is not turned into an Error
        // result.
        try { DataResult.Success(block()) } catch (e: CancellationException) { throw e } catch (e: Exception) {
            DataResult.Error(e.message ?: "Could not read approval requests")
        }
    }

    private suspend fun write(operation: String, id: String, block: () -> Unit): DataResult<Unit> = withContext(Dispatchers.Default) {
        // Success is returned only after the block has finished while holding the gate lock. Any
        // other exception becomes an Error carrying its message.
        try { LocalDbWriteGate.withLock("ReturnApprovalRequestLocalRepositoryImpl.$operation", id) { block() }; DataResult.Success(Unit) } catch (e: CancellationException) { throw e } catch (e: Exception) {
            DataResult.Error(e.message ?: "Could not save the approval request")
        }
    }
}
