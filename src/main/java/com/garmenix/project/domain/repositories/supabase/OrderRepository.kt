package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

/**
 * An order and its parts are written through separate calls. updateOrder takes the whole order,
 * while updateOrderHeader, syncOrderItems and syncOrderPayments each take the full order but name
 * one part. fetchOrders returns every order of a business. fetchOrdersChangedSince takes an
 * Instant watermark for incremental pulls. fetchOrdersPaginated pages by offset: limit 50 with
 * offset 100 skips the first 100 rows and returns up to the next 50. fetchOrderItemsBatch keys its
 * map by order id. fetchExistingOrderIds returns only those given ids found remotely, so an empty
 * set means none exist.
 */
interface OrderRepository {
    /**
     * Create an order.
     *
     * @param order The order to create
     * @param businessId The business ID
     * @return The created order, or error
     */
    suspend fun createOrder(
        order: OrderDomain,
        businessId: String
    ): DataResult<OrderDomain>

    /**
     * Update an existing order.
     *
     * @param order The order to update
     * @return Success flag or error
     */
    suspend fun updateOrder(order: OrderDomain): DataResult<Boolean>

    /**
     * Update only the order header fields.
     *
     * @param order The order with updated header fields
     * @return Success flag or error
     */
    suspend fun updateOrderHeader(order: OrderDomain): DataResult<Boolean>

    /**
     * Sync the order items of an order.
     *
     * @param order The order whose items should be synced
     * @return Success flag or error
     */
    suspend fun syncOrderItems(order: OrderDomain): DataResult<Boolean>

    /**
     * Sync the payment rows of an order.
     *
     * @param order The order whose payments should be synced
     * @return Success flag or error
     */
    suspend fun syncOrderPayments(order: OrderDomain): DataResult<Boolean>

    /**
     * Fetch ALL orders for a business.
     *
     * @param businessId The business ID
     * @return List of orders or error
     */
    suspend fun fetchOrders(businessId: String): DataResult<List<OrderDomain>>

    /**
     * Fetch orders for a business changed since [since].
     * Incremental-pull counterpart to [fetchOrders].
     *
     * @param businessId The business ID
     * @param since The sync watermark
     * @return List of changed orders or error
     */
    suspend fun fetchOrdersChangedSince(
        businessId: String,
        since: Instant,
    ): DataResult<List<OrderDomain>>

    /**
     * Delete an order.
     *
     * @param orderId The order to delete
     * @param businessId The business ID
     * @param productItemIds List of product item IDs being deleted
     * @return Success flag or error
     */
    suspend fun deleteOrder(
        orderId: String,
        businessId: String,
        productItemIds: List<String>
    ): DataResult<Boolean>

    /**
     * Observe an order as a Flow.
     *
     * @param businessId Business scope
     * @return Flow of the order or null
     */
    fun observeOrder(orderId: String, businessId: String): Flow<OrderDomain?>

    /**
     * Fetch all orders in a business made by a specific user.
     *
     * @param businessId Business scope
     * @param userId The user's id
     */
    suspend fun fetchOrdersForUser(businessId: String, userId: String): DataResult<List<OrderDomain>>

    /** Delete a single order item from remote storage. */
    suspend fun deleteOrderItem(orderId: String, itemId: String, businessId: String): DataResult<Boolean>

    /** Delete all order items for an order that match the given product item IDs. */
    suspend fun deleteOrderItems(orderId: String, productItemIds: List<String>): DataResult<Boolean>

    /** Live feed of order ids that were deleted remotely for a business. */
    fun observeOrderDeletes(businessId: String): Flow<String>

    /**
     * Fetch order items for multiple orders in a single batch.
     * @return Map of orderId → List of OrderItemDomain
     */
    suspend fun fetchOrderItemsBatch(
        orderIds: List<String>,
        businessId: String
    ): DataResult<Map<String, List<OrderItemDomain>>>

    /** Returns the subset of [orderIds] that exist on the remote. */
    suspend fun fetchExistingOrderIds(
        orderIds: List<String>,
        businessId: String
    ): DataResult<Set<String>>

    /**
     * Paginated variant of [fetchOrders].
     *
     * @param limit  Maximum rows to return (default 50)
     * @param offset Number of rows to skip, for forward paging
     */
    suspend fun fetchOrdersPaginated(
        businessId: String,
        limit: Int = 50,
        offset: Int = 0
    ): DataResult<List<OrderDomain>>
}
