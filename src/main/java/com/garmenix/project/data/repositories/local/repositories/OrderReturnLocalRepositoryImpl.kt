/*
 * Keeps order returns in a local SQLDelight database and reads them back as domain returns, each
 * header joined with its line rows. The observe methods combine a header query flow with a line
 * query flow for one filter, group the lines by return id and turn any error into a single empty
 * list. Reads and writes run on Dispatchers.Default, and writes go through
 * LocalDbWriteGate.withLock keyed by an operation name and an id. Failures become
 * DataResult.Error, while cancellation is rethrown. For sync, getUnsyncedReturns supplies pending
 * returns with their credit ledger, markReturnSynced or markReturnSyncFailed records the outcome,
 * and saveReturnsFromRemote stores server copies already flagged as synced.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.data.repositories.local.ReturnRecordWriter
import com.garmenix.project.data.repositories.local.ReturnRejectedException
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

class OrderReturnLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : OrderReturnLocalRepository {

    private val database = Database(driverFactory)
    /**
     * A getter, so every use reads database.dbQuery again instead of caching it.
     */
    private val q get() = database.dbQuery
    /**
     * Each access builds a new ReturnRecordWriter around the current queries.
     */
    private val writer get() = ReturnRecordWriter(q)

    /**
     * combine emits again whenever either query changes. For example, lines for returns A, A and B
     * group to A with two lines and B with one, and a header C with no lines gets an empty list.
     * After an error, catch emits one empty list and the flow then ends.
     */
    override fun observeReturnsForOrder(orderId: String): Flow<List<OrderReturnDomain>> {
        return combine(
            q.getOrderReturnsByOrderId(orderId).asFlow().mapToList(Dispatchers.Default),
            q.getOrderReturnLinesByOrderId(orderId).asFlow().mapToList(Dispatchers.Default)
        ) { headers, lineRows ->
            val linesByReturn = lineRows.map { it.toDomain() }.groupBy { it.returnId }
            headers.map { row -> row.toDomain(linesByReturn[row.id].orEmpty()) }
        }.catch { emit(emptyList()) }
    }

    /**
     * Same join as observeReturnsForOrder, filtered by the exchange order that settled the
     * returns.
     */
    override fun observeReturnsSettledBy(exchangeOrderId: String): Flow<List<OrderReturnDomain>> {
        return combine(
            q.getOrderReturnsByExchangeOrderId(exchangeOrderId).asFlow().mapToList(Dispatchers.Default),
            q.getOrderReturnLinesByExchangeOrderId(exchangeOrderId).asFlow().mapToList(Dispatchers.Default)
        ) { headers, lineRows ->
            val linesByReturn = lineRows.map { it.toDomain() }.groupBy { it.returnId }
            headers.map { row -> row.toDomain(linesByReturn[row.id].orEmpty()) }
        }.catch { emit(emptyList()) }
    }

    /**
     * Same join again, covering every return of one business.
     */
    override fun observeReturnsByBusinessId(businessId: String): Flow<List<OrderReturnDomain>> {
        return combine(
            q.getOrderReturnsByBusinessId(businessId).asFlow().mapToList(Dispatchers.Default),
            q.getOrderReturnLinesByBusinessId(businessId).asFlow().mapToList(Dispatchers.Default)
        ) { headers, lineRows ->
            val linesByReturn = lineRows.map { it.toDomain() }.groupBy { it.returnId }
            headers.map { row -> row.toDomain(linesByReturn[row.id].orEmpty()) }
        }.catch { emit(emptyList()) }
    }

    override suspend fun getReturnsByBusinessId(businessId: String): DataResult<List<OrderReturnDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                // A one-shot version of the business join: the lines are grouped first so each
                // header can look up its own lines.
                val linesByReturn = q.getOrderReturnLinesByBusinessId(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                    .groupBy { it.returnId }
                val returns = q.getOrderReturnsByBusinessId(businessId)
                    .executeAsList()
                    .map { row -> row.toDomain(linesByReturn[row.id].orEmpty()) }
                DataResult.Success(returns)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not read returns")
            }
        }
    }

    /**
     * The lock is keyed by the return id. Because the writer runs inside q.transaction, a throw
     * from it rolls back every row it wrote.
     */
    override suspend fun saveReturnWithStock(orderReturn: OrderReturnDomain): DataResult<Unit> {
        return withContext(Dispatchers.Default) {
            try {
                LocalDbWriteGate.withLock(
                    "OrderReturnLocalRepositoryImpl.saveReturnWithStock",
                    orderReturn.id
                ) {
                    q.transaction {
                        // A rejected return throws out of the transaction, so nothing is saved.
                        writer.write(orderReturn)
                    }
                }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: ReturnRejectedException) {
                // This catch must stay ahead of the generic Exception catch, or rejections would
                // lose their own fallback message.
                DataResult.Error(e.message ?: "Some of these items can no longer be returned")
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not save the return")
            }
        }
    }

    override suspend fun getUnsyncedReturns(
        businessId: String
    ): DataResult<List<OrderReturnDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                // Each unsynced return costs two more queries, one for its lines and one for its
                // ledger, so N returns need 1 + 2N queries.
                val list = q.getUnsyncedOrderReturns(businessId).executeAsList().map { row ->
                    val lines = q.getOrderReturnLinesByReturnId(row.id)
                        .executeAsList()
                        .map { it.toDomain() }
                    val base = row.toDomain(lines)
                    // Attach the return's credit ledger entries so they sync with it.
                    val ledger = q.getCreditLedgerByReturnId(row.id)
                        .executeAsList()
                        .map { it.toDomain() }
                    base.copy(ledger = ledger)
                }
                DataResult.Success(list)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not read returns waiting to sync")
            }
        }
    }

    override suspend fun markReturnSynced(returnId: String): DataResult<Unit> {
        return write("markReturnSynced", returnId) {
            // Both updates share one transaction, so the return and its ledger entries are flagged
            // synced together or not at all.
            q.transaction {
                q.markOrderReturnSynced(returnId)
                q.markCreditLedgerSyncedByReturnId(returnId)
            }
        }
    }

    override suspend fun markReturnSyncFailed(returnId: String, error: String): DataResult<Unit> {
        return write("markReturnSyncFailed", returnId) {
            // The error text comes first, matching the parameter order of the
            // markOrderReturnSyncFailed query.
            q.markOrderReturnSyncFailed(error, returnId)
        }
    }

    override suspend fun saveReturnsFromRemote(returns: List<OrderReturnDomain>): DataResult<Unit> {
        // The lock id is the first return's business id. An empty list falls back to an empty id
        // and inserts nothing.
        return write("saveReturnsFromRemote", returns.firstOrNull()?.businessId ?: "") {
            q.transaction {
                // One transaction covers the whole list, so a failure on any return leaves none of
                // them saved.
                returns.forEach { ret ->
                    q.insertOrderReturn(ret.toLocal(true))
                    ret.lines.forEach { line -> q.insertOrderReturnLine(line.toLocal()) }
                    ret.ledger.forEach { entry -> q.insertCreditLedgerEntry(entry.toLocal(true)) }
                    // Remote copies are flagged synced right after insert, so getUnsyncedReturns
                    // does not send them back.
                    q.markOrderReturnSynced(ret.id)
                    q.markCreditLedgerSyncedByReturnId(ret.id)
                }
            }
        }
    }

    /**
     * Returns only the return ids from this business's pending undo records.
     */
    override suspend fun getPendingUndoIds(businessId: String): DataResult<List<String>> {
        return withContext(Dispatchers.Default) {
            try {
                val ids = q.getReturnUndosByBusinessId(businessId)
                    .executeAsList()
                    .map { it.returnId }
                DataResult.Success(ids)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not read undone exchanges")
            }
        }
    }

    override suspend fun clearPendingUndo(returnId: String): DataResult<Unit> {
        return write("clearPendingUndo", returnId) {
            // Deleting the undo record removes the id from later getPendingUndoIds results.
            q.deleteReturnUndo(returnId)
        }
    }

    /**
     * Shared write path: it runs the block under the write gate, maps success to Success(Unit) and
     * any non-cancellation exception to Error. Cancellation is rethrown so the calling coroutine
     * is cancelled rather than handed an Error.
     */
    private suspend fun write(operation: String, id: String, block: () -> Unit): DataResult<Unit> {
        return withContext(Dispatchers.Default) {
            try {
                LocalDbWriteGate.withLock(
                    "OrderReturnLocalRepositoryImpl.$operation",
                    id
                ) {
                    block()
                }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not save returns")
            }
        }
    }
}
