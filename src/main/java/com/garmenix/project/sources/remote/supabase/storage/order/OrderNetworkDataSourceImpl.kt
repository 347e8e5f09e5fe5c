/*
 * Reads and writes orders and order items in the Supabase tables "orders" and "order_items"
 * through Postgrest, returning NetworkResult values. Most suspend methods run their query inside
 * safeApiCall with the token interceptor, and nearly every query is narrowed by business_id. Reads
 * that decode whole lists switch to Dispatchers.Default first. observe and observeByUserId emit
 * one snapshot and then complete. observeOrderDeletesRealtime opens a realtime channel, streams
 * the ids of deleted orders for one business, and removes the channel once collection ends.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.OrderDto
import com.garmenix.project.sources.remote.supabase.models.OrderIdDto
import com.garmenix.project.sources.remote.supabase.models.OrderItemDto
import com.garmenix.project.sources.remote.supabase.realtime.freshChannel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.realtime.decodeOldRecordOrNull
import io.github.jan.supabase.realtime.RealtimeChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.jsonPrimitive
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class OrderNetworkDataSourceImpl(
    internal val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : OrderNetworkDataSource {

    /**
     * Table name shared by the order queries; the realtime delete listener names "orders" by
     * literal instead, so renaming this field does not change that listener.
     */
    internal val table = "orders"
    internal val orderItems = "order_items"

    @OptIn(ExperimentalUuidApi::class)
    internal fun generateUUID(): String = Uuid.random().toString()

    /**
     * The returned value is the argument itself, not a row read back from the server, so columns
     * the database fills in are not reflected.
     */
    override suspend fun create(item: OrderDto, businessId: String): NetworkResult<OrderDto> {
        return safeApiCall(tokenInterceptor) {
            supabase.from(table).insert(item)
            item
        }
    }

    override suspend fun createOrderItem(itemDto: OrderItemDto): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            supabase.from(orderItems).insert(itemDto)
            true
        }
    }

    override suspend fun createOrderItems(items: List<OrderItemDto>): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            // An empty list sends no request, and the call still reports true.
            if (items.isNotEmpty()) {
                supabase.from(orderItems).insert(items)
            } else {
                Unit
            }
            true
        }
    }

    override suspend fun updateOrderItem(itemDto: OrderItemDto): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            // If no row matches all three columns, the update changes nothing and the method still
            // reports true.
            supabase.from(orderItems).update(itemDto) {
                filter {
                    // Rows are matched by order_id and product_item_id within the business.
                    eq("order_id", itemDto.orderId)
                    eq("product_item_id", itemDto.productItemId)
                    eq("business_id", itemDto.businessId)
                }
            }
            true
        }
    }

    override suspend fun get(id: String, businessId: String): NetworkResult<OrderDto> {
        return safeApiCall(tokenInterceptor) {
            val result = supabase.from(table)
                .select {
                    filter {
                        eq("order_id", id)
                        eq("business_id", businessId)
                    }
                }
            // An empty result is thrown instead of returned as null; what the caller then receives
            // depends on how safeApiCall handles the exception.
            result.decodeList<OrderDto>().firstOrNull() ?: throw Exception("Order not found")
        }
    }

    override suspend fun fetch(businessId: String, since: Instant?): NetworkResult<List<OrderDto>> {
        return safeApiCall(tokenInterceptor) {
            // The request and decoding of the whole list run on the Default dispatcher, not on the
            // caller's context.
            withContext(Dispatchers.Default) {
                supabase.from(table).select {
                    filter {
                        eq("business_id", businessId)
                        // A null since leaves created_at unbounded and fetches every order of the
                        // business; otherwise the bound is epoch milliseconds, e.g. an Instant of
                        // 1000 ms keeps rows with created_at >= 1000.
                        since?.let { gte("created_at", it.toEpochMilliseconds()) }
                    }
                }.decodeList<OrderDto>()
            }
        }
    }

    override suspend fun fetchByIds(
        orderIds: Collection<String>,
        businessId: String,
    ): NetworkResult<List<OrderDto>> {
        return safeApiCall(tokenInterceptor) {
            // An empty id collection returns at once without a request; otherwise the work is
            // delegated to fetchOrdersInChunks.
            if (orderIds.isEmpty()) {
                emptyList()
            } else {
                fetchOrdersInChunks(orderIds, businessId)
            }
        }
    }

    override suspend fun fetchChangedItemOrderIds(
        businessId: String,
        since: Instant
    ): NetworkResult<Set<String>> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {
                // Only order_id is selected, so each item row decodes into the small OrderIdDto.
                val itemRows = supabase.from(orderItems)
                    .select(columns = Columns.list("order_id")) {
                        filter {
                            eq("business_id", businessId)
                            gte("updated_at", since.toEpochMilliseconds())
                        }
                    }.decodeList<OrderIdDto>()
                // The set collapses duplicates: three changed items of order A and one of order B
                // give {A, B}.
                itemRows.map { it.orderId }.toSet()
            }
        }
    }

    override suspend fun fetchPaginated(businessId: String, limit: Int, offset: Int): NetworkResult<List<OrderDto>> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {
                supabase.from(table).select {
                    filter { eq("business_id", businessId) }
                    order("created_at", Order.DESCENDING)
                    // The Kotlin range is end-exclusive: offset 20 and limit 10 give 20..<30,
                    // which is rows 20 through 29, so 10 rows of the newest-first ordering.
                    range(offset.toLong()..< (offset + limit).toLong())
                }.decodeList<OrderDto>()
            }
        }
    }

    override suspend fun fetchUserOrders(businessId: String, userId: String): NetworkResult<List<OrderDto>> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {
                supabase.from(table).select {
                    filter {
                        eq("business_id", businessId)
                        eq("user_id", userId)
                    }
                }.decodeList<OrderDto>()
            }
        }
    }

    override suspend fun update(item: OrderDto): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            supabase.from(table).update(item) {
                filter {
                    eq("order_id", item.orderId)
                    eq("business_id", item.businessId)
                }
            }
            true
        }
    }

    override suspend fun delete(id: String, businessId: String): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            supabase.from(table).delete {
                filter {
                    eq("order_id", id)
                    eq("business_id", businessId)
                }
            }
            true
        }
    }

    /**
     * Runs the query once and completes, with no live updates; any failure is caught and emitted
     * as null, so the collector cannot tell an error from a missing order.
     */
    override fun observe(id: String, businessId: String): Flow<OrderDto?> = flow {
        val orderDto = try {
            val result = supabase.from(table)
                .select {
                    filter {
                        eq("order_id", id)
                        eq("business_id", businessId)
                    }
                }
            result.decodeList<OrderDto>().firstOrNull()
        } catch (_: Exception) {
            null
        }
        emit(orderDto)
    }

    /**
     * Unlike observe, a failed query is not caught here and reaches the collector as an exception.
     */
    override fun observeByUserId(id: String, businessId: String, userId: String): Flow<OrderDto?> = flow {
        val result = supabase.from(table)
            .select {
                filter {
                    eq("order_id", id)
                    eq("business_id", businessId)
                    eq("user_id", userId)
                }
            }
        val orderDto = result.decodeList<OrderDto>().firstOrNull()
        emit(orderDto)
    }

    override suspend fun fetchOrderItems(orderId: String, businessId: String): NetworkResult<List<OrderItemDto>> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {
                supabase.from(orderItems).select {
                    filter {
                        eq("order_id", orderId)
                        eq("business_id", businessId)
                    }
                }.decodeList<OrderItemDto>()
            }
        }
    }

    override suspend fun fetchExistingOrderIds(
        orderIds: List<String>,
        businessId: String,
    ): NetworkResult<Set<String>> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {
                // An empty list skips the request and yields an empty set.
                if (orderIds.isEmpty()) {
                    emptySet()
                } else {
                    supabase.from(table)
                        .select(columns = Columns.list("order_id")) {
                            filter {
                                eq("business_id", businessId)
                                isIn("order_id", orderIds)
                            }
                        }
                        .decodeList<OrderIdDto>()
                        .map { it.orderId }
                        .filter { it.isNotBlank() }
                        .toSet()
                }
            }
        }
    }

    override suspend fun fetchOrderItemsBatch(
        orderIds: List<String>,
        businessId: String
    ): NetworkResult<Map<String, List<OrderItemDto>>> {
        return safeApiCall(tokenInterceptor) {
            // An empty list returns an empty map without a request; otherwise
            // fetchOrderItemsBatchBlock builds the map.
            if (orderIds.isEmpty()) {
                emptyMap()
            } else {
                fetchOrderItemsBatchBlock(orderIds, businessId)
            }
        }
    }

    override fun observeOrderDeletesRealtime(businessId: String): Flow<String> = flow {
        // The channel name carries the business id, so each business gets its own channel.
        val channel = supabase.freshChannel("business:$businessId:order-deletes")
        try {
            // The change flow is registered before subscribe, since realtime listeners have to be
            // set up before the channel joins.
            val deletesFlow = channel.postgresChangeFlow<PostgresAction.Delete>(schema = "public") {
                table = "orders"
            }
            // Suspends until the channel has joined, so deletes are only collected after the
            // subscription is live.
            channel.subscribe(blockUntilSubscribed = true)
            deletesFlow.collect { action ->
                val oldRecord = action.oldRecord
                val deletedOrderId = oldRecord["order_id"]?.jsonPrimitive?.content
                // Delete events whose old record has no usable order_id are skipped.
                if (deletedOrderId.isNullOrBlank()) return@collect
                val deletedBusinessId = oldRecord["business_id"]?.jsonPrimitive?.content.orEmpty()
                // A missing or blank business_id passes through, while a different one is dropped:
                // watching b1, a record with business_id b2 is skipped and one with an empty
                // business_id is emitted.
                if (deletedBusinessId.isNotBlank() && deletedBusinessId != businessId) return@collect
                emit(deletedOrderId)
            }
        } finally {
            try {
                // NonCancellable lets the removal suspend even when the collector was cancelled;
                // otherwise the call in finally would fail straight away and the channel would
                // stay open.
                kotlinx.coroutines.withContext(kotlinx.coroutines.NonCancellable) {
                    supabase.realtime.removeChannel(channel)
                }
            } catch (e: Exception) {
                // A failed removal is only logged, so the exception or cancellation that ended
                // collection still propagates.
                Logger.logError("OrderNetworkDataSourceImpl: observeOrderDeletesRealtime remove channel failed: ${e.message}", e)
            }
        }
    }

    override suspend fun upsertOrderItem(orderItem: OrderItemDto): NetworkResult<Boolean> {
        // This call does not go through safeApiCall, so the token interceptor is not involved, and
        // any exception becomes an Error with a fixed message.
        return try {
            supabase.from(orderItems).upsert(orderItem) {
                // The single upsert resolves conflicts on id, like the batch upsert.
                onConflict = "id"
            }
            NetworkResult.Success(true)
        } catch (_: Exception) {
            NetworkResult.Error("Failed to upsert order item")
        }
    }

    override suspend fun upsertOrderItems(items: List<OrderItemDto>): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            // With onConflict on id, items whose id already exists are updated and the others are
            // inserted.
            supabase.from(orderItems).upsert(items) {
                onConflict = "id"
            }
            true
        }
    }

    override suspend fun deleteOrderItems(
        orderId: String,
        productItemIds: List<String>
    ): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            // Rows are matched by order_id and by any of the given product_item_ids.
            supabase.from(orderItems).delete {
                filter {
                    eq("order_id", orderId)
                    isIn("product_item_id", productItemIds)
                }
            }
            true
        }
    }

    override suspend fun deleteOrderItem(
        orderId: String,
        itemId: String,
        businessId: String
    ): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            // A failed delete is caught here and returned as the value false, so safeApiCall never
            // sees that exception.
            try {
                supabase.from(orderItems).delete {
                    filter {
                        eq("order_id", orderId)
                        eq("id", itemId)
                        eq("business_id", businessId)
                    }
                }
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    // Emits the id of a deleted order; records that can't be decoded or have no id are skipped.
    suspend fun emitDeletedOrderId(action: PostgresAction.Delete, collector: FlowCollector<String>) {
        val deleted = action.decodeOldRecordOrNull<OrderDto>()
        deleted?.orderId?.takeIf { it.isNotBlank() }?.let { collector.emit(it) }
    }

    suspend fun removeChannel(channel: RealtimeChannel) {
        // This is the same client call that observeOrderDeletesRealtime makes when it closes its
        // channel.
        supabase.realtime.removeChannel(channel)
    }
}
