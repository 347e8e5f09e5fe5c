package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Orders and their line items are stored here. Items are written with insertOrderItem or inside
 * insertOrdersWithItemsBatch.
 */
interface OrderLocalRepository {
    suspend fun insertOrder(order: OrderDomain): DataResult<Boolean>
    suspend fun updateOrder(order: OrderDomain): DataResult<Boolean>
    suspend fun getOrderById(orderId: String): DataResult<OrderDomain?>
    suspend fun getOrdersByBusinessId(businessId: String): DataResult<List<OrderDomain>>
    /**
     * Not scoped by business, unlike getOrdersByBusinessId.
     */
    suspend fun getOrdersByUserId(userId: String): DataResult<List<OrderDomain>>
    suspend fun getOrdersByStatus(businessId: String, status: String): DataResult<List<OrderDomain>>
    /**
     * Also spans businesses, because only customerId is given.
     */
    suspend fun getOrdersByCustomerId(customerId: String): DataResult<List<OrderDomain>>
    suspend fun deleteOrder(orderId: String): DataResult<Boolean>
    /**
     * The caller supplies deletedAt, unlike the expense and flow soft deletes, which take only an
     * id.
     */
    suspend fun softDeleteOrder(orderId: String, deletedAt: String): DataResult<Boolean>
    suspend fun getPendingDeleteOrders(businessId: String): DataResult<List<OrderDomain>>
    /**
     * updatedAt is caller-supplied, so the stored timestamp comes from the caller's clock.
     */
    suspend fun updateOrderStatus(orderId: String, status: String, updatedAt: String): DataResult<Boolean>

    // Order items — [isSynced] defaults to true; pass false for rows that
    // still need to be uploaded.
    suspend fun insertOrderItem(orderItem: OrderItemDomain, isSynced: Boolean = true): DataResult<Boolean>
    /** Mark an order item as failed to upload. */
    suspend fun markOrderItemSyncFailed(orderItemId: String, error: String): DataResult<Boolean>
    /**
     * insertOrderItem defaults isSynced to true, so items meant for upload must be inserted with
     * false.
     */
    suspend fun getOrderItemsByOrderId(orderId: String): DataResult<List<OrderItemDomain>>
    suspend fun getOrderItemsByBusinessId(businessId: String): DataResult<List<OrderItemDomain>>
    suspend fun deleteOrderItem(orderItemId: String): DataResult<Boolean>
    /**
     * Removes every item of one order. Removing the order row itself is a separate deleteOrder
     * call.
     */
    suspend fun deleteOrderItemsByOrderId(orderId: String): DataResult<Boolean>
    
    // Reactive queries
    fun observeOrder(orderId: String): Flow<OrderDomain?>
    /**
     * Each emission is the full current list for the business.
     */
    fun observeOrdersByBusinessId(businessId: String): Flow<List<OrderDomain>>
    /**
     * Items are observed per business rather than per order, so group them by order id on the
     * caller side.
     */
    fun observeOrderItemsByBusinessId(businessId: String): Flow<List<OrderItemDomain>>
    /**
     * status is a plain String matched as given.
     */
    fun observeOrdersByStatus(businessId: String, status: String): Flow<List<OrderDomain>>

    // Sync helpers
    /** Orders not yet confirmed in the cloud for [businessId]. */
    suspend fun getUnsyncedOrders(businessId: String): DataResult<List<OrderDomain>>
    /** Mark an order successfully uploaded. */
    suspend fun markOrderSynced(order: OrderDomain): DataResult<Boolean>
    /**
     * Insert an already-synced cloud order unless a sync-pending local copy of
     * it exists.
     */
    suspend fun insertSyncedOrderIfNotPending(order: OrderDomain): DataResult<Boolean>
    /**
     * Replace the local row with [remote], but only if it still equals
     * [pushed], the snapshot that was sent. Returns true when [remote] was
     * applied.
     */
    suspend fun replaceOrderIfUnchanged(pushed: OrderDomain, remote: OrderDomain): DataResult<Boolean>
    /** Remove an already-synced local copy of an order. */
    suspend fun deleteSyncedOrder(orderId: String): DataResult<Boolean>

    /** Mark an order as failed to upload, recording [error]. */
    suspend fun markOrderSyncFailed(orderId: String, error: String): DataResult<Boolean>

    /** Insert an order marked as not synced (pending local→cloud upload). */
    suspend fun insertOrderUnsynced(order: OrderDomain): DataResult<Boolean>

    /**
     * Persist a batch of orders, each paired with its line items. [isSynced]
     * flags every row in the batch uniformly.
     */
    suspend fun insertOrdersWithItemsBatch(
        entries: List<Pair<OrderDomain, List<OrderItemDomain>>>,
        isSynced: Boolean = true
    ): DataResult<Boolean>

    /** Customer names of orders [userId] has recorded today. */
    suspend fun getTodaysOrderCustomerNamesForUser(businessId: String, userId: String): List<String>

    /** Count of this business's completed orders today. */
    suspend fun getCompletedOrderCountToday(businessId: String): Long

    /** Count of this business's completed orders regardless of date. */
    suspend fun getCompletedOrderCount(businessId: String): Long
}
