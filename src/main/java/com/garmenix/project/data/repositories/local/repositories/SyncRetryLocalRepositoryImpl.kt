/*
 * Stores per-row sync retry records in the local SQLDelight database and answers queries about
 * them, keyed by table name, row id and business id. Reads run on Dispatchers.Default. Every write
 * goes through the private write helper, which labels the operation and hands a key to
 * LocalDbWriteGate. Callers compute attempt counts, due times and errors; this class only stores
 * and queries what it is given.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOne
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.domain.repositories.sqldelight.SyncRetryLocalRepository
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * SQLDelight implementation of [SyncRetryLocalRepository].
 *
 * Each operation is a single query; every write goes through [LocalDbWriteGate]
 * so that writes are serialized.
 */
class SyncRetryLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) : SyncRetryLocalRepository {

    private val db = Database(driverFactory)
    /**
     * A getter, so dbQuery is read from db on every access rather than cached.
     */
    private val queries: OraDatabaseQueries get() = db.dbQuery

    private suspend fun write(op: String, id: String, block: () -> Unit) {
        withContext(Dispatchers.Default) {
            // The label gets the class name as a prefix, e.g. op "clear" becomes
            // "SyncRetryLocalRepositoryImpl.clear".
            LocalDbWriteGate.withLock("SyncRetryLocalRepositoryImpl.$op", id) { block() }
        }
    }

    override suspend fun deferredRowIds(tableName: String, businessId: String, nowEpochMs: Long): Set<String> =
        withContext(Dispatchers.Default) {
            // toSet drops any duplicate row ids the query returns.
            queries.getDeferredSyncRetryRowIds(tableName, businessId, nowEpochMs)
                .executeAsList()
                .toSet()
        }

    override suspend fun forgetRowsNoLongerPending(tableName: String, businessId: String, pendingRowIds: Collection<String>) {
        // The gate key here is tableName, while recordFailure and clear pass rowId and releaseAll
        // passes businessId.
        write("forgetRowsNoLongerPending", tableName) {
            // An empty pending list takes the table-wide delete instead of passing an empty
            // collection to the filtered query.
            if (pendingRowIds.isEmpty()) {
                queries.deleteSyncRetriesForTable(tableName, businessId)
            } else {
                queries.deleteSyncRetriesNotPending(tableName, businessId, pendingRowIds)
            }
        }
    }

    override suspend fun attempts(tableName: String, rowId: String): Int =
        withContext(Dispatchers.Default) {
            // A missing record counts as 0 attempts, and the stored Long is narrowed to Int.
            queries.getSyncRetry(tableName, rowId).executeAsOneOrNull()?.attempts?.toInt() ?: 0
        }

    override suspend fun recordFailure(
        tableName: String,
        rowId: String,
        businessId: String,
        attempts: Int,
        nextAttemptAtEpochMs: Long,
        error: String,
        nowEpochMs: Long,
    ) {
        write("recordFailure", rowId) {
            queries.upsertSyncRetry(
                tableName,
                rowId,
                businessId,
                attempts.toLong(),
                nextAttemptAtEpochMs,
                error,
                nowEpochMs,
            )
        }
    }

    override suspend fun clear(tableName: String, rowId: String) {
        write("clear", rowId) {
            queries.deleteSyncRetry(tableName, rowId)
        }
    }

    /**
     * Not suspend; the flow re-runs the count query on Dispatchers.Default, and
     * distinctUntilChanged turns counts 3, 3, 4 into emissions 3, 4.
     */
    override fun observeStuckCount(businessId: String, stuckAfterAttempts: Int): Flow<Int> =
        queries.countStuckSyncRetries(businessId, stuckAfterAttempts.toLong())
            .asFlow()
            .mapToOne(Dispatchers.Default)
            .map { it.toInt() }
            .distinctUntilChanged()

    override suspend fun releaseAll(businessId: String) {
        write("releaseAll", businessId) {
            queries.releaseSyncRetries(businessId)
        }
    }
}
