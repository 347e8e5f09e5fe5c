/*
 * Keeps one history window per business in the local SQLDelight database and deletes older records
 * by its cutoff. Reads stream from a query flow mapped to domain models. Both writes go through a
 * shared helper that runs the work on the default dispatcher inside LocalDbWriteGate.withLock and
 * turns exceptions into DataResult.Error.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.domain.models.HistoryWindowDomain
import com.garmenix.project.domain.repositories.sqldelight.HistoryWindowLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class HistoryWindowLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : HistoryWindowLocalRepository {
    private val database = Database(driverFactory)
    private val queries: OraDatabaseQueries get() = database.dbQuery

    /**
     * Emits the stored window for businessId, or null when there is no row, and emits again each
     * time the query is notified of a change.
     */
    override fun observeWindow(businessId: String): Flow<HistoryWindowDomain?> =
        queries
            .getHistoryWindow(businessId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }
            // A failing query is reported as "no window"
            .catch { emit(null) }

    override suspend fun saveWindow(window: HistoryWindowDomain): DataResult<Unit> =
        write("saveWindow", window.businessId) {
            queries.upsertHistoryWindow(window.toLocal())
        }

    override suspend fun pruneBefore(window: HistoryWindowDomain): DataResult<Unit> {
        // A window without a cutoff has nothing to prune, so success is returned without touching
        // the database.
        val cutoff = window.cutoff ?: return DataResult.Success(Unit)
        // Every prune query gets the cutoff as this string form.
        val cutoffText = cutoff.toString()
        val businessId = window.businessId
        return write("pruneBefore", businessId) {
            // The transaction makes the eight deletes commit or roll back together; order returns
            // are pruned before orders.
            queries.transaction {
                queries.pruneOrderReturnsBefore(businessId, cutoffText)
                queries.pruneOrdersBefore(businessId, cutoffText)
                queries.pruneExpensesBefore(businessId, cutoffText)
                queries.pruneProductUpdatesBefore(businessId, cutoffText)
                queries.pruneCashCountsBefore(businessId, cutoffText)
                queries.pruneCashMovementsBefore(businessId, cutoffText)
                queries.pruneStockAdjustmentRequestsBefore(businessId, cutoffText)
                queries.pruneRawMaterialLedgerBefore(businessId, cutoffText)
            }
        }
    }

    private suspend fun write(
        operation: String,
        id: String,
        block: () -> Unit
    ): DataResult<Unit> = withContext(Dispatchers.Default) {
        try {
            // The operation name and business id are passed to the gate along with the block.
            LocalDbWriteGate.withLock("HistoryWindowLocalRepositoryImpl.$operation", id) { block() }
            DataResult.Success(Unit)
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not turned into an Error result.
            throw e
        } catch (e: Exception) {
            // Uses a fixed message when the exception has none.
            DataResult.Error(e.message ?: "Could not update the plan history window")
        }
    }
}
