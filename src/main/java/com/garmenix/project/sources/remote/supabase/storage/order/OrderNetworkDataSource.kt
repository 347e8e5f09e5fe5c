/*
 * Declares the remote operations on orders and their items, most of them scoped by a businessId
 * string. One-shot calls are suspend functions whose outcome is wrapped in NetworkResult. observe,
 * observeByUserId and observeOrderDeletesRealtime are plain functions that return Flows, which
 * callers collect for ongoing values.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.OrderDto
import com.garmenix.project.sources.remote.supabase.models.OrderItemDto
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

interface OrderNetworkDataSource {

    suspend fun create(item: OrderDto, businessId: String): NetworkResult<OrderDto>

    /**
     * The OrderDto inside the result is nullable, so an absent order can be told apart from a
     * failed call.
     */
    suspend fun get(id: String, businessId: String): NetworkResult<OrderDto?>

    /**
     * Unlike create and delete, this takes no businessId, so only what the OrderDto itself holds
     * reaches the call.
     */
    suspend fun update(item: OrderDto): NetworkResult<Boolean>

    suspend fun delete(id: String, businessId: String): NetworkResult<Boolean>

    suspend fun fetch(businessId: String, since: Instant? = null): NetworkResult<List<OrderDto>>

    suspend fun fetchUserOrders(
        businessId: String,
        userId: String
    ): NetworkResult<List<OrderDto>>

    /**
     * With the defaults, a call that passes only businessId uses limit 50 and offset 0.
     */
    suspend fun fetchPaginated(
        businessId: String,
        limit: Int = 50,
        offset: Int = 0
    ): NetworkResult<List<OrderDto>>

    /**
     * Not suspending: the Flow emits nullable OrderDto values once it is collected.
     */
    fun observe(id: String, businessId: String): Flow<OrderDto?>

    fun observeByUserId(
        id: String,
        businessId: String,
        userId: String
    ): Flow<OrderDto?>

    suspend fun createOrderItem(itemDto: OrderItemDto): NetworkResult<Boolean>

    suspend fun updateOrderItem(itemDto: OrderItemDto): NetworkResult<Boolean>

    suspend fun upsertOrderItem(orderItem: OrderItemDto): NetworkResult<Boolean>

    suspend fun deleteOrderItems(orderId: String, productItemIds: List<String>): NetworkResult<Boolean>

    suspend fun deleteOrderItem(
        orderId: String,
        itemId: String,
        businessId: String
    ): NetworkResult<Boolean>

    suspend fun fetchOrderItems(
        orderId: String,
        businessId: String
    ): NetworkResult<List<OrderItemDto>>

    /**
     * The result is a Set, so an id repeated in orderIds cannot appear twice in it.
     */
    suspend fun fetchExistingOrderIds(
        orderIds: List<String>,
        businessId: String
    ): NetworkResult<Set<String>>

    suspend fun createOrderItems(items: List<OrderItemDto>): NetworkResult<Boolean>

    suspend fun upsertOrderItems(items: List<OrderItemDto>): NetworkResult<Boolean>

    suspend fun fetchOrderItemsBatch(
        orderIds: List<String>,
        businessId: String
    ): NetworkResult<Map<String, List<OrderItemDto>>>

    suspend fun fetchByIds(
        orderIds: Collection<String>,
        businessId: String
    ): NetworkResult<List<OrderDto>>

    suspend fun fetchChangedItemOrderIds(
        businessId: String,
        since: Instant
    ): NetworkResult<Set<String>>

    fun observeOrderDeletesRealtime(businessId: String): Flow<String>
}
