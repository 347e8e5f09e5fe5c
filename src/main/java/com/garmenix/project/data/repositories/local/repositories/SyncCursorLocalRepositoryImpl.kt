/*
 * Keeps sync cursors, one per business and table, in the local SQLDelight database and wraps each
 * read or write in a DataResult on Dispatchers.Default. Reads call the queries directly. Saves and
 * clears go through write, which runs them inside LocalDbWriteGate.withLock. Cancellation is
 * rethrown so the caller's coroutine still stops.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.domain.models.SyncCursorDomain
import com.garmenix.project.domain.repositories.sqldelight.SyncCursorLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SQLDelight implementation of [SyncCursorLocalRepository].
 * A failed read or write returns [DataResult.Error]; coroutine cancellation is rethrown.
 */
class SyncCursorLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) : SyncCursorLocalRepository {

    private val database = Database(driverFactory)
    /**
     * Getter, so database.dbQuery is read again on every access rather than cached.
     */
    private val queries: OraDatabaseQueries get() = database.dbQuery

    override suspend fun getCursor(
        businessId: String,
        tableName: String
    ): DataResult<SyncCursorDomain?> = withContext(Dispatchers.Default) {
        try {
            // A missing row gives Success(null), meaning no cursor yet, which callers can tell
            // apart from Error.
            DataResult.Success(queries.getSyncCursor(businessId, tableName).executeAsOneOrNull()?.toDomain())
        } catch (e: CancellationException) {
            // This catch must come before the Exception catch, or cancellation would turn into an
            // Error result.
            throw e
        } catch (e: Exception) {
            DataResult.Error(e.message ?: "Could not read the sync cursor")
        }
    }

    override suspend fun saveCursor(cursor: SyncCursorDomain): DataResult<Unit> = write(
        "saveCursor",
        cursor.tableName
    ) {
        queries.upsertSyncCursor(
            cursor.businessId,
            cursor.tableName,
            cursor.serverUpdatedAt?.toString(),
            cursor.lastFullSyncAtMs
        )
    }

    override suspend fun clearCursors(businessId: String): DataResult<Unit> =
        write("clearCursors", businessId) {
            queries.deleteSyncCursorsForBusiness(businessId)
        }

    // Runs the block under the shared local database write lock.
    private suspend fun write(
        operation: String,
        id: String,
        block: () -> Unit
    ): DataResult<Unit> = withContext(Dispatchers.Default) {
        try {
            // The id passed is the table name for saveCursor but the business id for clearCursors.
            LocalDbWriteGate.withLock("SyncCursorLocalRepositoryImpl.$operation", id) {
                block()
            }
            DataResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // clearCursors also reports this save message on failure.
            DataResult.Error(e.message ?: "Could not save the sync cursor")
        }
    }

}
