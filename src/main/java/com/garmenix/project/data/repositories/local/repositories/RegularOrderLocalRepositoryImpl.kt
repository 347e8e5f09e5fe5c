/*
 * Keeps regular orders in the local SQLDelight database, offering live query flows plus suspend
 * reads and writes that return DataResult. Every write runs on Dispatchers.Default inside the
 * shared LocalDbWriteGate lock, labelled with the operation name and an id; reads skip the lock.
 * An order saved locally is flagged unsynced and later marked synced or failed, while remote
 * batches leave rows with pending local edits untouched.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

internal class RegularOrderLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : RegularOrderLocalRepository {

    private val database = Database(driverFactory)
    /**
     * The getter reads database.dbQuery again on every access instead of holding a reference.
     */
    private val queries: OraDatabaseQueries get() = database.dbQuery

    /**
     * Re-emits whenever the query's tables change. A failure in the query or mapping emits one
     * empty list, after which the flow completes.
     */
    override fun observeRegularOrders(businessId: String): Flow<List<RegularOrderDomain>> =
        queries
            .getRegularOrdersByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
            .catch { emit(emptyList()) }

    /**
     * Emits null both when the customer has no row and after a failure, so callers cannot tell the
     * two apart.
     */
    override fun observeForCustomer(customerId: String): Flow<RegularOrderDomain?> =
        queries
            .getRegularOrderForCustomer(customerId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }
            .catch { emit(null) }

    /** Optimistic local save — always flagged unsynced. */
    override suspend fun saveUnsynced(order: RegularOrderDomain): DataResult<Unit> =
        write("saveUnsynced", order.id) {
            queries.upsertRegularOrder(order.toLocal(isSynced = false))
        }

    override suspend fun getUnsynced(businessId: String): DataResult<List<RegularOrderDomain>> =
        read {
            queries
                .getUnsyncedRegularOrders(businessId)
                .executeAsList()
                .map { it.toDomain() }
        }

    override suspend fun markSynced(order: RegularOrderDomain): DataResult<Unit> =
        write("markSynced", order.id) {
            // The updatedAt value is passed as its string form, or null when the order has none.
            queries.markRegularOrderSynced(order.id, order.updatedAt?.toString())
        }

    override suspend fun markSyncFailed(id: String, error: String): DataResult<Unit> =
        write("markSyncFailed", id) {
            queries.markRegularOrderSyncFailed(error, id)
        }

    /** Rows with local unsynced edits are never overwritten. */
    override suspend fun saveFromRemote(orders: List<RegularOrderDomain>): DataResult<Unit> =
        write("saveFromRemote", orders.size.toString()) {
            // One transaction covers the whole batch, so a throw rolls back every upsert and write
            // returns Error.
            queries.transaction {
                orders.forEach { remote ->
                    // Local optimistic change wins over the remote copy until it is synced.
                    val pending = queries.isRegularOrderPendingSync(remote.id).executeAsOne() > 0L
                    if (!pending) {
                        queries.upsertRegularOrder(remote.toLocal(isSynced = true))
                    }
                }
            }
        }

    // region helpers

    private suspend fun write(
        operation: String,
        id: String,
        block: () -> Unit
    ): DataResult<Unit> = withContext(Dispatchers.Default) {
        try {
            // The lock label combines class and operation, for example
            // "RegularOrderLocalRepositoryImpl.markSynced".
            LocalDbWriteGate.withLock("RegularOrderLocalRepositoryImpl.$operation", id) {
                block()
            }
            DataResult.Success(Unit)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (e: Exception) {
            // When the exception has no message, this fixed text is used instead.
            DataResult.Error(e.message ?: "Could not save the regular order")
        }
    }

    /**
     * No write lock is taken here, and T : Any keeps the Success value non-null.
     */
    private suspend fun <T : Any> read(
        block: () -> T
    ): DataResult<T> = withContext(Dispatchers.Default) {
        try {
            DataResult.Success(block())
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (e: Exception) {
            DataResult.Error(e.message ?: "Could not read regular orders")
        }
    }

    // endregion
}
