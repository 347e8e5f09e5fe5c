/*
 * Reconciles orders between the local repositories and the remote order, payment and product
 * repositories so that both sides hold the same orders, items and payments. Local copies of remote
 * data are written with isSynced = true. Failures are reported through DataResult or a Boolean,
 * and per-record failures are stored as sync-failed marks rather than stopping the loop. Before
 * payments are uploaded, ensureRemoteOrderExistsForPayments makes sure the parent order exists
 * remotely and adds its id to a set the caller owns. After orders are pushed,
 * reconcileMissingRemoteOrderItems compares item keys from orderItemKey and re-uploads any items
 * the remote side lacks.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.data.storage.LocalProductImageStore
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.supabase.OrderRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.firstOrNull

class OrderSyncReconciler(
    private val orderLocal: OrderLocalRepository,
    private val orderRemote: OrderRepository,
    private val paymentLocal: PaymentLocalRepository,
    private val productLocal: ProductLocalRepository,
    private val inventoryRemote: ProductRepository,
    private val preferenceManager: AppPreferenceManager
) {
    /**
     * Returns Success(false) when no local order exists, Success(true) once the order is known to
     * exist remotely, and Error otherwise. On success the caller's remoteOrderIds set is updated,
     * so later payments for the same order can skip this check.
     */
    suspend fun ensureRemoteOrderExistsForPayments(
        orderId: String,
        businessId: String,
        remoteOrderIds: MutableSet<String>
    ): DataResult<Boolean> {
        // The elvis applies to the whole when. A missing local order gives Success(false) because
        // there is no parent order to create.
        val localOrder = when (val result = orderLocal.getOrderById(orderId)) {
            is DataResult.Error -> return DataResult.Error("Failed to load local order $orderId before payment sync: ${result.message}")
            is DataResult.Success -> result.data
        } ?: return DataResult.Success(false)
        return when (val result = orderRemote.createOrder(localOrder, businessId)) {
            is DataResult.Success -> {
                remoteOrderIds.add(orderId)
                orderLocal.markOrderSynced(localOrder)
                DataResult.Success(true)
            }
            is DataResult.Error -> {
                // A failed create may mean the order already exists remotely, so the id is looked
                // up again. In that branch the local order is not marked synced; only the set is
                // updated.
                val refetchResult = orderRemote.fetchExistingOrderIds(listOf(orderId), businessId)
                if (refetchResult is DataResult.Success && refetchResult.data.contains(orderId)) {
                    remoteOrderIds.add(orderId)
                    DataResult.Success(true)
                } else {
                    DataResult.Error("Failed to sync parent order $orderId before payment upload: ${result.message}")
                }
            }
        }
    }

    /**
     * Makes the local items of an order match the incoming ones. It returns false if any delete or
     * insert failed, but it still processes every item.
     */
    suspend fun cacheOrderItems(order: OrderDomain): Boolean {
        // A load error is treated as no local items, so nothing is deleted in that case.
        val localItems = when (val result = orderLocal.getOrderItemsByOrderId(order.orderId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> emptyList()
        }
        // An order with no incoming items returns before any deletion, so the existing local items
        // are kept.
        if (order.items.isEmpty()) return true
        val incomingItemIds = order.items.map { it.id }.toSet()
        var success = true
        // Deletes local items whose id is absent from the incoming order, for example stale items
        // that were removed remotely.
        localItems.filterNot { it.id in incomingItemIds }.forEach { item ->
            when (orderLocal.deleteOrderItem(item.id)) {
                is DataResult.Success -> Unit
                is DataResult.Error -> success = false
            }
        }
        order.items.forEach { item ->
            val normalizedItem = item.copy(businessId = order.businessId, orderId = order.orderId)
            when (val result = orderLocal.insertOrderItem(normalizedItem, isSynced = true)) {
                is DataResult.Success -> Unit
                is DataResult.Error -> {
                    success = false
                    // A null error message is stored as an empty string.
                    orderLocal.markOrderItemSyncFailed(item.id, result.message ?: "")
                }
            }
        }
        return success
    }

    /**
     * Only inserts payments. Unlike items, local payments missing from the incoming order are not
     * deleted.
     */
    suspend fun cacheOrderPayments(order: OrderDomain): Boolean {
        val incomingPayments = order.payment.filterNotNull()
        if (incomingPayments.isEmpty()) return true
        var success = true
        incomingPayments.forEach { payment ->
            val normalizedPayment = payment.copy(orderId = order.orderId, businessId = order.businessId)
            when (val result = paymentLocal.insertPayment(normalizedPayment, isSynced = true)) {
                is DataResult.Success -> Unit
                is DataResult.Error -> {
                    success = false
                    paymentLocal.markPaymentSyncFailed(payment.paymentId, result.message ?: "")
                }
            }
        }
        return success
    }

    /**
     * Uses the item id when it is non-blank. Otherwise it joins the order id, product item id,
     * name, quantity, price and both timestamps with ':', writing a null timestamp as 0. Example:
     * blank id, order "o1", product "p9", name "Tee", quantity 2, no timestamps gives
     * "o1:p9:Tee:2:", then the price, then ":0:0".
     */
    fun orderItemKey(item: OrderItemDomain): String =
        item.id.takeIf { it.isNotBlank() }
            ?: buildString {
                append(item.orderId)
                append(':')
                append(item.productItemId)
                append(':')
                append(item.name)
                append(':')
                append(item.quantity)
                append(':')
                append(item.price)
                append(':')
                append(item.createdAt?.toEpochMilliseconds() ?: 0L)
                append(':')
                append(item.updatedAt?.toEpochMilliseconds() ?: 0L)
            }

    /**
     * A load error yields an empty set, the same as having no unsynced orders.
     */
    suspend fun unsyncedOrderIds(businessId: String): Set<String> =
        when (val result = orderLocal.getUnsyncedOrders(businessId)) {
            is DataResult.Success -> result.data.mapTo(mutableSetOf()) { it.orderId }
            is DataResult.Error -> emptySet()
        }

    /**
     * Works only on pushed orders that the remote confirms exist and that have local items. Any
     * load or fetch error ends the method without a result.
     */
    suspend fun reconcileMissingRemoteOrderItems(businessId: String, pushedOrderIds: Set<String>) {
        if (businessId.isBlank() || pushedOrderIds.isEmpty()) return
        // A missing user id becomes an empty string, which is passed as userId in the product
        // updates below.
        val updatedBy = preferenceManager.readUserId().firstOrNull().orEmpty()
        val orders = when (val result = orderLocal.getOrdersByBusinessId(businessId)) {
            is DataResult.Success -> result.data.filter { it.orderId in pushedOrderIds }
            is DataResult.Error -> return
        }
        val remoteOrderIds = when (val result = orderRemote.fetchExistingOrderIds(pushedOrderIds.toList(), businessId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> return
        }
        val localItems = when (val result = orderLocal.getOrderItemsByBusinessId(businessId)) {
            is DataResult.Success -> result.data.groupBy { it.orderId }
            is DataResult.Error -> return
        }
        // The orders are read without their items, so the items grouped by order id are attached
        // here.
        val localOrders = orders.map { order ->
            order.copy(items = localItems[order.orderId] ?: emptyList())
        }
        val ordersToReconcile = localOrders.filter { it.items.isNotEmpty() && it.orderId in remoteOrderIds }
        if (ordersToReconcile.isEmpty()) return

        var checked = 0
        var missing = 0
        var repaired = 0
        var failed = 0
        val orderIds = ordersToReconcile.map { it.orderId }.distinct()
        // Fetches remote items for all candidate orders in one batch call, keyed by order id.
        val remoteItemsByOrder = when (val result = orderRemote.fetchOrderItemsBatch(orderIds, businessId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> return
        }
        ordersToReconcile.forEach { order ->
            checked++
            val remoteKeys = remoteItemsByOrder[order.orderId].orEmpty().map { orderItemKey(it) }.toSet()
            // Matching uses orderItemKey, so items with blank ids are compared by their composite
            // fields.
            val missingItems = order.items.filterNot { orderItemKey(it) in remoteKeys }
            if (missingItems.isEmpty()) return@forEach
            missing++
            val productIds = missingItems
                .mapNotNull { it.productItemId.takeIf(String::isNotBlank) }
                .distinct()
            // Push referenced products first so the remote items can point at them
            productIds.forEach { productId ->
                val localProduct = productLocal.getProductById(productId)
                // A product that fails to load or is null is skipped. The result of
                // updateProductItem is not checked, so the item upload runs either way.
                if (localProduct is DataResult.Success) {
                    localProduct.data?.let { product ->
                        val image = product.pendingImagePath?.let { LocalProductImageStore.readBytes(it) }
                        inventoryRemote.updateProductItem(
                            productItem = product.copy(pendingImagePath = product.pendingImagePath),
                            imageByte = image,
                            userId = updatedBy,
                            updateType = UpdateType.QUANTITY_UPDATED,
                            reason = "pre-reconciliation product sync",
                        )
                    }
                }
            }
            // Only the missing items are sent, not the whole item list.
            when (val result = orderRemote.syncOrderItems(order.copy(items = missingItems))) {
                is DataResult.Success -> repaired++
                is DataResult.Error -> {
                    // On failure the order and each of its missing items are marked sync-failed
                    // with the remote message.
                    failed++
                    orderLocal.markOrderSyncFailed(order.orderId, result.message)
                    // Every local item whose key matches a missing key is marked, including any
                    // items that share a composite key.
                    val missingKeys = missingItems.map(::orderItemKey).toSet()
                    order.items
                        .filter { orderItemKey(it) in missingKeys }
                        .forEach { item ->
                            orderLocal.markOrderItemSyncFailed(item.id, result.message)
                        }
                }
            }
        }

    }
}
