/*
 * Sends one chunk of orders to the remote concurrently, with one async task per order, and returns
 * each order as sent paired with its result, in chunk order. Before sending, each order takes its
 * items from local storage when that read succeeds, and it loses any attached service rows whose
 * parent item is not among its items. An order whose id is absent from the known remote ids is
 * created, and the rest are updated.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Pushes every order of [chunk] concurrently: orders not yet in [existingRemoteOrderIds] are
 * created remotely, the rest are updated.
 */
internal suspend fun chunkResults(
    chunk: List<OrderDomain>,
    pusher: OrderSyncPusher,
    existingRemoteOrderIds: Set<String>,
    businessId: String
): List<Pair<OrderDomain, DataResult<OrderDomain>>> = coroutineScope {
    chunk.map { order ->
        async {
            // If the local item read returns an error, the order keeps the items it already
            // carried.
            val localItems = (pusher.orderLocal.getOrderItemsByOrderId(order.orderId) as? DataResult.Success)?.data
            val orderWithLocalItems = if (localItems != null) order.copy(items = localItems) else order
            
            // Drop any attached service rows whose parent item is not part of this order.
            val remainingIds = orderWithLocalItems.items.map { it.id }.toSet()
            // Example: with items A, B and S, where S is attached to C, C is not in remainingIds,
            // so S is dropped, while a row attached to A is kept.
            val orphanedServices = orderWithLocalItems.items.filter { it.attachedToItemId != null && it.attachedToItemId !in remainingIds }
            val anyRemoved = orphanedServices.isNotEmpty()
            
            val cleanedOrder = if (anyRemoved) {
                Logger.logError(
                    "OrderSyncPusher: removing ${orphanedServices.size} orphaned attached service rows before syncing order=${orderWithLocalItems.orderId}"
                )
                orderWithLocalItems.copy(items = orderWithLocalItems.items.filter { it.attachedToItemId == null || it.attachedToItemId in remainingIds })
            } else {
                orderWithLocalItems
            }
            
            val isCreate = cleanedOrder.orderId !in existingRemoteOrderIds
            val result = if (isCreate) {
                pusher.orderRemote.createOrder(cleanedOrder, businessId)
            } else {
                // The update's own payload is not used: success is reported with cleanedOrder, so
                // callers get the sent order for both the create and the update path.
                when (val updated = pusher.orderRemote.updateOrder(cleanedOrder)) {
                    is DataResult.Success -> DataResult.Success(cleanedOrder)
                    is DataResult.Error -> updated
                }
            }
            // copy changes only the items, so the paired order keeps the input's orderId and
            // updatedAt, and the caller's change checks rely on both.
            cleanedOrder to result
        }
    }.awaitAll()
}
