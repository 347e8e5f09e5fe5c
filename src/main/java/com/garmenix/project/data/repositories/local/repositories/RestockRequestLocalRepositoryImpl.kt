/*
 * Stores restock requests and their line items in the local SQLDelight database, and tracks their
 * sync state through the is_synced flag, the unsynced and pending-delete queries and the
 * mark-synced and mark-failed updates. Every write goes through retryOnSqliteBusy, which
 * serializes it behind LocalDbWriteGate and retries when SQLite is busy or locked. Reads run on
 * Dispatchers.Default without the gate. Every suspend method catches exceptions and returns
 * DataResult.Error with the exception message instead of throwing, while the observe methods
 * return flows with no such catch. A request is put together with its lines by running one extra
 * line query per request row.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Builds one Database from the given factory when constructed, and every query in the class goes
 * through its dbQuery.
 */
class RestockRequestLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : RestockRequestLocalRepository {

    /**
     * Each repository instance creates its own Database from the factory instead of sharing one.
     */
    val database = Database(driverFactory)

    /**
     * The transaction makes the header and all lines commit together: if any insert throws, the
     * transaction rolls back and the catch returns Error, so no header is stored without its
     * lines. The header is always forced to unsynced.
     */
    override suspend fun insertRestockRequestWithLines(request: RestockRequestDomain, lines: List<RestockLineItem>): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.insertRestockRequestWithLines", request.id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.transaction {
                    database.dbQuery.insertRestockRequest(request.toLocal().copy(is_synced = 0L))
                    // Each line is always stored as unsynced. The line's own requestId is written as
                    // given and is not checked against request.id.
                    lines.forEach { line ->
                        database.dbQuery.insertRestockRequestLine(line.toLocal().copy(is_synced = 0L))
                    }
                }
                // Success is returned only after the transaction block has finished without
                // throwing.
                DataResult.Success(true)
            } catch (e: Exception) {
                // The text of this Error is what retryOnSqliteBusy searches for busy or locked
                // markers, so SQLite's message must survive here; a null exception message becomes
                // the literal text "null".
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Unlike the insert with lines, this keeps whatever is_synced value toLocal produces, and it
     * writes no lines.
     */
    override suspend fun insertRestockRequestHeader(request: RestockRequestDomain): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.insertRestockRequestHeader", request.id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.insertRestockRequest(request.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Returns Success(null) when no row matches. The request is built without loading its lines,
     * unlike the list reads below.
     */
    override suspend fun getRestockRequestById(id: String): DataResult<RestockRequestDomain?> {
        return withContext(Dispatchers.Default) {
            try {
                val entity = database.dbQuery.getRestockRequestById(id).executeAsOneOrNull()
                DataResult.Success(entity?.toDomain())
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * The request list is re-queried and re-emitted whenever SQLDelight notifies this query. The
     * line lookups inside the later map are blocking executeAsList calls that run in the
     * collector's context rather than on Dispatchers.Default, one per request.
     */
    override fun observeRestockRequestsByBusinessId(businessId: String): Flow<List<RestockRequestDomain>> {
        return database.dbQuery.getRestockRequestsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { entities ->
                entities.map { entity ->
                    val lines = database.dbQuery.getRestockRequestLinesByRequestId(entity.id).executeAsList().map { it.toDomain() }
                    entity.toDomain(lines)
                }
            }
    }

    /**
     * One-shot counterpart of the observer. For example, two matching requests cost three queries:
     * one for the headers and one for each request's lines.
     */
    override suspend fun getRestockRequestsByBusinessId(businessId: String): DataResult<List<RestockRequestDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val entities = database.dbQuery.getRestockRequestsByBusinessId(businessId).executeAsList()
                val requests = entities.map { entity ->
                    val lines = database.dbQuery.getRestockRequestLinesByRequestId(entity.id).executeAsList().map { it.toDomain() }
                    entity.toDomain(lines)
                }
                DataResult.Success(requests)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Emits only the lines of one request and maps each row to the domain model on every change.
     */
    override fun observeRestockRequestLines(requestId: String): Flow<List<RestockLineItem>> {
        return database.dbQuery.getRestockRequestLinesByRequestId(requestId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { lines -> lines.map { it.toDomain() } }
    }

    /**
     * The status is stored as the enum's name, so renaming an enum constant changes what is
     * written. A null receivedAt is written through as null.
     */
    override suspend fun updateRestockRequestStatus(
        id: String,
        status: RestockRequestStatus,
        updatedAt: String,
        receivedAt: String?
    ): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.updateRestockRequestStatus", id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.updateRestockRequestStatus(
                    status      = status.name,
                    updated_at  = updatedAt,
                    received_at = receivedAt,
                    id          = id
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Records the received quantity and note for one line by its id. Nothing here changes the
     * line's is_synced flag.
     */
    override suspend fun updateRestockRequestLineReceived(
        lineId: String,
        receivedQty: Double,
        receivingNote: String?,
        updatedAt: String
    ): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.updateRestockRequestLineReceived", lineId) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.updateRestockRequestLineReceived(
                    quantity_received = receivedQty,
                    receiving_note    = receivingNote,
                    updated_at        = updatedAt,
                    id                = lineId
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * The row is not removed: deletedAt is passed as the updated_at column to the soft-delete
     * query.
     */
    override suspend fun softDeleteRestockRequest(id: String, deletedAt: String): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.softDeleteRestockRequest", id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.softDeleteRestockRequest(
                    updated_at = deletedAt,
                    id         = id
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Loads each unsynced request together with its lines, at one extra query per request.
     */
    override suspend fun getUnsyncedRestockRequests(businessId: String): DataResult<List<RestockRequestDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val entities = database.dbQuery.getUnsyncedRestockRequests(businessId).executeAsList()
                val requests = entities.map { entity ->
                    val lines = database.dbQuery.getRestockRequestLinesByRequestId(entity.id).executeAsList().map { it.toDomain() }
                    entity.toDomain(lines)
                }
                DataResult.Success(requests)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Each request is built with an empty line list, so callers get headers only and no line
     * queries are run.
     */
    override suspend fun getPendingDeleteRestockRequests(businessId: String): DataResult<List<RestockRequestDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val entities = database.dbQuery.getPendingDeleteRestockRequests(businessId).executeAsList()
                val requests = entities.map { entity ->
                    entity.toDomain(emptyList())
                }
                DataResult.Success(requests)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * The id and the nullable updatedAt are passed by position to the generated query.
     */
    override suspend fun markRestockRequestSynced(id: String, updatedAt: String?): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.markRestockRequestSynced", id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markRestockRequestSynced(id, updatedAt)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Stores the error text on the request row so a later sync pass can read it.
     */
    override suspend fun markRestockRequestSyncFailed(id: String, error: String): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.markRestockRequestSyncFailed", id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markRestockRequestSyncFailed(
                    last_sync_error = error,
                    id              = id
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Removes the request row outright, unlike softDeleteRestockRequest. Whether its lines go with
     * it depends on the SQL, not on this code.
     */
    override suspend fun deleteRestockRequest(id: String): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.deleteRestockRequest", id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.deleteRestockRequest(id)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Maps the flag to the stored integer: true becomes 1, false becomes 0.
     */
    override suspend fun insertRestockRequestLine(line: RestockLineItem, isSynced: Boolean): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.insertRestockRequestLine", line.id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.insertRestockRequestLine(line.toLocal().copy(is_synced = if (isSynced) 1L else 0L))
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Deletes a single line by its id without touching its request header.
     */
    override suspend fun deleteRestockRequestLine(lineId: String): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.deleteRestockRequestLine", lineId) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.deleteRestockRequestLine(lineId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Line-level counterpart of markRestockRequestSyncFailed, keyed by the line id.
     */
    override suspend fun markRestockRequestLineSyncFailed(lineId: String, error: String): DataResult<Boolean> = retryOnSqliteBusy("RestockRequestLocalRepositoryImpl.markRestockRequestLineSyncFailed", lineId) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markRestockRequestLineSyncFailed(
                    last_sync_error = error,
                    id              = lineId
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    // Runs the write under the local write gate and retries it, doubling the delay each time,
    // while SQLite reports the database as busy or locked.
    private suspend fun <T> retryOnSqliteBusy(
        operationName: String,
        entityId: String,
        maxAttempts: Int = 3,
        initialDelayMs: Long = 50,
        block: suspend () -> DataResult<T>
    ): DataResult<T> {
        // With the defaults, a write that stays busy runs three times, waiting 50 ms and then 100
        // ms in between, and the third busy Error is returned after 150 ms in total.
        var attempt = 1
        var delayMs = initialDelayMs

        while (true) {
            // Exceptions thrown by the gate itself, or escaping the block, are turned into an
            // Error so they go through the same busy check.
            val result = try {
                // The gate is released when withLock returns, so the backoff delay below runs
                // without holding it and other writes can proceed meanwhile.
                LocalDbWriteGate.withLock(operationName, entityId) { block() }
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }

            when (result) {
                is DataResult.Success -> return result
                is DataResult.Error -> {
                    // A missing message counts as an empty string, which never matches, so such an
                    // error is returned at once.
                    val message = result.message.orEmpty()
                    val isSqliteBusy = message.contains("SQLITE_BUSY", ignoreCase = true) ||
                        message.contains("database is locked", ignoreCase = true)
                    // Any error that is not busy or locked is returned on the first attempt, and
                    // so is a busy error once attempt reaches maxAttempts.
                    if (isSqliteBusy && attempt < maxAttempts) {
                        delay(delayMs)
                        attempt += 1
                        delayMs *= 2
                    } else {
                        return result
                    }
                }
            }
        }
    }
}
