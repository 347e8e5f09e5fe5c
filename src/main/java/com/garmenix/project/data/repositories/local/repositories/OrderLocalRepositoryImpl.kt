package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlin.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

class OrderLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) : OrderLocalRepository {
    /**
     * One Database per repository instance, built from the injected driver factory; every query,
     * flow and record helper in this class goes through its dbQuery.
     */
    val database = Database(driverFactory)

    /**
     * Answers true only when a stored row exists, its updatedAt parses as an Instant, the incoming
     * order carries an updatedAt, and the stored instant is strictly later. For example, stored
     * 10:05 against incoming 10:00 gives true, while equal instants give false. A missing row, an
     * unparseable stored string or a null incoming timestamp all give false.
     */
    internal fun isLocalNewer(incoming: OrderDomain): Boolean {
        val currentUpdatedAt = database.dbQuery.getOrderUpdatedAt(incoming.orderId)
            .executeAsOneOrNull()
            ?.updatedAt ?: return false
        val currentInstant = runCatching { Instant.parse(currentUpdatedAt) }.getOrNull() ?: return false
        val incomingInstant = incoming.updatedAt ?: return false
        return currentInstant > incomingInstant
    }

    /**
     * The whole write, including the switch to Dispatchers.Default, runs inside the retry wrapper,
     * so every attempt holds the write gate for the order id.
     */
    override suspend fun insertOrder(order: OrderDomain): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.insertOrder", order.orderId) {
            withContext(Dispatchers.Default) {
                insertOrderRecord(order)
            }
        }

    /**
     * Delegates to insertOrder, so an update gets the same gating and busy retry as an insert.
     */
    override suspend fun updateOrder(order: OrderDomain): DataResult<Boolean> {
        return withContext(Dispatchers.Default) {
            try {
                insertOrder(order)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Reads bypass the write gate and the retry loop; a failing read returns DataResult.Error at
     * once. A missing row gives Success(null), not an error.
     */
    override suspend fun getOrderById(orderId: String): DataResult<OrderDomain?> {
        return withContext(Dispatchers.Default) {
            try {
                val order = database.dbQuery.getOrderById(orderId).executeAsOneOrNull()
                DataResult.Success(order?.toDomain())
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * An unknown business id gives Success with an empty list rather than an error.
     */
    override suspend fun getOrdersByBusinessId(businessId: String): DataResult<List<OrderDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val orders = database.dbQuery.getOrdersByBusinessId(businessId).executeAsList()
                DataResult.Success(orders.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getOrdersByUserId(userId: String): DataResult<List<OrderDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val orders = database.dbQuery.getOrdersByUserId(userId).executeAsList()
                DataResult.Success(orders.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getOrdersByStatus(businessId: String, status: String): DataResult<List<OrderDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val orders = database.dbQuery.getOrdersByStatus(businessId, status).executeAsList()
                DataResult.Success(orders.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getOrdersByCustomerId(customerId: String): DataResult<List<OrderDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val orders = database.dbQuery.getOrdersByCustomerId(customerId).executeAsList()
                DataResult.Success(orders.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun deleteOrder(orderId: String): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.deleteOrder", orderId) {
            withContext(Dispatchers.Default) {
                deleteOrderRecord(orderId)
            }
        }

    override suspend fun softDeleteOrder(orderId: String, deletedAt: String): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.softDeleteOrder", orderId) {
            withContext(Dispatchers.Default) {
                softDeleteOrderRecord(orderId, deletedAt)
            }
        }

    override suspend fun getPendingDeleteOrders(businessId: String): DataResult<List<OrderDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val orders = database.dbQuery.getPendingDeleteOrders(businessId).executeAsList()
                DataResult.Success(orders.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * The public order of parameters is orderId, status, updatedAt, but updateOrderStatusRecord
     * takes status, updatedAt, orderId, so the arguments must stay in that order.
     */
    override suspend fun updateOrderStatus(orderId: String, status: String, updatedAt: String): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.updateOrderStatus", orderId) {
            withContext(Dispatchers.Default) {
                updateOrderStatusRecord(status, updatedAt, orderId)
            }
        }

    /**
     * The gate and the log entry use the item id, not the parent order id, so item writes are
     * keyed separately from writes to their order.
     */
    override suspend fun insertOrderItem(orderItem: OrderItemDomain, isSynced: Boolean): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.insertOrderItem", orderItem.id) {
            withContext(Dispatchers.Default) {
                insertOrderItemRecord(orderItem, isSynced)
            }
        }

    override suspend fun markOrderItemSyncFailed(orderItemId: String, error: String): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.markOrderItemSyncFailed", orderItemId) {
            withContext(Dispatchers.Default) {
                markOrderItemSyncFailedRecord(error, orderItemId)
            }
        }

    override suspend fun getOrderItemsByOrderId(orderId: String): DataResult<List<OrderItemDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val items = database.dbQuery.getOrderItemsByOrderId(orderId).executeAsList()
                DataResult.Success(items.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getOrderItemsByBusinessId(businessId: String): DataResult<List<OrderItemDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val items = database.dbQuery.getOrderItemsByBusinessId(businessId).executeAsList()
                DataResult.Success(items.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun deleteOrderItem(orderItemId: String): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.deleteOrderItem", orderItemId) {
            withContext(Dispatchers.Default) {
                deleteOrderItemRecord(orderItemId)
            }
        }

    override suspend fun deleteOrderItemsByOrderId(orderId: String): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.deleteOrderItemsByOrderId", orderId) {
            withContext(Dispatchers.Default) {
                deleteOrderItemsByOrderIdRecord(orderId)
            }
        }

    /**
     * Emits null while no row matches, and emits again after any change SQLDelight reports for
     * this query. Rows are read on Dispatchers.Default before being mapped to OrderDomain.
     */
    override fun observeOrder(orderId: String): Flow<OrderDomain?> =
        database.dbQuery.getOrderById(orderId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }

    /**
     * Each emission is a full re-read of the business's orders, so collectors always receive the
     * whole list rather than a diff.
     */
    override fun observeOrdersByBusinessId(businessId: String): Flow<List<OrderDomain>> =
        database.dbQuery.getOrdersByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { orders -> orders.map { it.toDomain() } }

    override fun observeOrderItemsByBusinessId(businessId: String): Flow<List<OrderItemDomain>> =
        database.dbQuery.getOrderItemsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { items -> items.map { it.toDomain() } }

    override fun observeOrdersByStatus(businessId: String, status: String): Flow<List<OrderDomain>> =
        database.dbQuery.getOrdersByStatus(businessId, status)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { orders -> orders.map { it.toDomain() } }

    /**
     * Returns whatever rows the getUnsyncedOrders query selects for the business, mapped to domain
     * objects. Errors become DataResult.Error in the same way as the other reads.
     */
    override suspend fun getUnsyncedOrders(businessId: String): DataResult<List<OrderDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val orders = database.dbQuery.getUnsyncedOrders(businessId).executeAsList()
                DataResult.Success(orders.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markOrderSynced(order: OrderDomain): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.markOrderSynced", order.orderId) {
            withContext(Dispatchers.Default) { markOrderSyncedRecord(order) }
        }

    override suspend fun insertSyncedOrderIfNotPending(order: OrderDomain): DataResult<Boolean> =
        retryOnSqliteBusy(
            operationName = "OrderLocalRepositoryImpl.insertSyncedOrderIfNotPending",
            entityId = order.orderId
        ) {
            withContext(Dispatchers.Default) { insertSyncedOrderIfNotPendingRecord(order) }
        }

    /**
     * The gate key is the pushed order's id, so this write is serialized against any other gated
     * write made under the same id.
     */
    override suspend fun replaceOrderIfUnchanged(pushed: OrderDomain, remote: OrderDomain): DataResult<Boolean> =
        retryOnSqliteBusy(
            operationName = "OrderLocalRepositoryImpl.replaceOrderIfUnchanged",
            entityId = pushed.orderId
        ) {
            withContext(Dispatchers.Default) { replaceOrderIfUnchangedRecord(pushed, remote) }
        }

    override suspend fun deleteSyncedOrder(orderId: String): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.deleteSyncedOrder", orderId) {
            withContext(Dispatchers.Default) { deleteSyncedOrderRecord(orderId) }
        }

    override suspend fun markOrderSyncFailed(orderId: String, error: String): DataResult<Boolean> =
        retryOnSqliteBusy("OrderLocalRepositoryImpl.markOrderSyncFailed", orderId) {
            withContext(Dispatchers.Default) { markOrderSyncFailedRecord(error, orderId) }
        }

    /**
     * Midnight of today's local date in the system zone is turned into an Instant string and used
     * as the lower bound. In a zone at UTC+2, for example, local midnight becomes 22:00Z on the
     * previous day. Rows with a null customer name are dropped, and any exception yields an empty
     * list, which looks the same as having no orders.
     */
    override suspend fun getTodaysOrderCustomerNamesForUser(
        businessId: String,
        userId: String
    ): List<String> =
        withContext(Dispatchers.Default) {
            try {
                val zone = TimeZone.currentSystemDefault()
                val startOfToday = PeriodResolver.today(zone)
                    .atStartOfDayIn(zone)
                    .toString()
                database.dbQuery.getOrderCustomerNamesForUserSince(businessId, userId, startOfToday)
                    .executeAsList()
                    .mapNotNull { it.customerName }
            } catch (e: Exception) {
                emptyList()
            }
        }

    /**
     * Today's date comes from OraClock.now() read in the system zone, whereas the customer-name
     * query takes its date from PeriodResolver.today. Any failure returns 0, the same value as
     * having no completed orders.
     */
    override suspend fun getCompletedOrderCountToday(businessId: String): Long =
        withContext(Dispatchers.Default) {
            try {
                val now = OraClock.now()
                val today = now.toLocalDateTime(TimeZone.currentSystemDefault()).date
                // Lower bound: midnight of the local date, written as an ISO-8601 string.
                val startOfToday = today.atStartOfDayIn(TimeZone.currentSystemDefault()).toString()
                database.dbQuery.getCompletedOrderCountForBusinessSince(businessId, startOfToday)
                    .executeAsOne()
            } catch (e: Exception) {
                0L
            }
        }

    /**
     * A failure returns 0L, so callers cannot tell an error apart from having no completed orders.
     */
    override suspend fun getCompletedOrderCount(businessId: String): Long =
        withContext(Dispatchers.Default) {
            try {
                // An empty lower bound counts every completed order.
                database.dbQuery.getCompletedOrderCountForBusinessSince(businessId, "")
                    .executeAsOne()
            } catch (e: Exception) {
                0L
            }
        }

    override suspend fun insertOrderUnsynced(order: OrderDomain): DataResult<Boolean> =
        retryOnSqliteBusy(
            operationName = "OrderLocalRepositoryImpl.insertOrderUnsynced",
            entityId = order.orderId
        ) {
            withContext(Dispatchers.Default) { insertOrderUnsyncedRecord(order) }
        }

    /**
     * A call with 120 entries, for example, runs chunks of 50, 50 and 20, gated as bulk-0, bulk-1
     * and bulk-2. The first chunk that still fails after its retries is returned at once, and this
     * method does nothing to undo chunks already written. An empty list returns Success(true)
     * without touching the database.
     */
    override suspend fun insertOrdersWithItemsBatch(
        entries: List<Pair<OrderDomain, List<OrderItemDomain>>>,
        isSynced: Boolean
    ): DataResult<Boolean> {
        for ((chunkIndex, chunk) in entries.chunked(50).withIndex()) {
            val result = retryOnSqliteBusy(
                "OrderLocalRepositoryImpl.insertOrdersWithItemsBatch",
                "bulk-$chunkIndex"
            ) {
                withContext(Dispatchers.Default) { insertOrdersChunk(chunk, isSynced) }
            }
            if (result is DataResult.Error) return result
            // Suspends between chunks so that other coroutines, including other gated writers, can
            // run during a long import.
            yield()
        }
        return DataResult.Success(true)
    }

    /**
     * With the defaults the block runs at most 3 times, waiting 50 ms after the first busy failure
     * and 100 ms after the second. A busy error from the third attempt is returned as is. Any
     * non-busy error, or a success, is returned right away.
     */
    private suspend fun <T> retryOnSqliteBusy(
        operationName: String,
        entityId: String,
        maxAttempts: Int = 3,
        initialDelayMs: Long = 50L,
        block: suspend () -> DataResult<T>
    ): DataResult<T> {
        var attempt = 1
        var currentDelayMs = initialDelayMs
        while (true) {
            val result = try {
                // The lock is taken again on each attempt, so it is not held during the delay
                // between attempts.
                LocalDbWriteGate.withLock(operationName, entityId) { block() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }

            when (result) {
                is DataResult.Success -> return result
                is DataResult.Error -> {
                    val message = result.message.orEmpty()
                    // Busy is detected only by text in the error message, either SQLITE_BUSY or
                    // "database is locked", matched without regard to case.
                    val isBusy = message.contains("SQLITE_BUSY", ignoreCase = true) ||
                        message.contains("database is locked", ignoreCase = true)
                    if (!isBusy || attempt >= maxAttempts) return result
                    delay(currentDelayMs)
                    attempt++
                    currentDelayMs *= 2
                }
            }
        }
    }

    // The record writers below live in their own files as small callable classes.
    private suspend fun softDeleteOrderRecord(orderId: String, deletedAt: String) =
        SoftDeleteOrderBlock(this, orderId, deletedAt)()

    /**
     * Each record helper builds a callable object with this repository and the arguments, then
     * invokes it at once; its result is the DataResult passed back through retryOnSqliteBusy.
     */
    private suspend fun updateOrderStatusRecord(status: String, updatedAt: String, orderId: String) =
        UpdateOrderStatusBlock(this, status, updatedAt, orderId)()

    /**
     * The argument order is error first, then id, the reverse of the public
     * markOrderItemSyncFailed signature.
     */
    private fun markOrderItemSyncFailedRecord(error: String, orderItemId: String) =
        MarkOrderItemSyncFailedResult(this, error, orderItemId)()

    private fun markOrderSyncedRecord(order: OrderDomain) = MarkOrderSyncedResult(this, order)()

    private fun insertSyncedOrderIfNotPendingRecord(order: OrderDomain) =
        InsertSyncedOrderResult(this, order)()

    private suspend fun replaceOrderIfUnchangedRecord(pushed: OrderDomain, remote: OrderDomain) =
        ReplaceOrderIfUnchangedBlock(this, pushed, remote)()

    /**
     * As with the item variant, the error comes before the order id here.
     */
    private fun markOrderSyncFailedRecord(error: String, orderId: String) =
        MarkOrderSyncFailedResult(this, error, orderId)()

    /**
     * Receives one chunk of at most 50 order-and-items pairs together with the caller's isSynced
     * flag, unchanged.
     */
    private fun insertOrdersChunk(chunk: List<Pair<OrderDomain, List<OrderItemDomain>>>, isSynced: Boolean) =
        InsertOrdersWithItemsBatchResult(this, chunk, isSynced)()
}
