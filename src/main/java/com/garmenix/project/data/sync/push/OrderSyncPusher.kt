/*
 * Pushes three kinds of pending local work to the remote: order deletions, order creates and
 * updates, and payments. Each outcome is recorded in local storage and in a retry gate keyed by a
 * surface name and a row id. Each pass reads its pending rows and keeps only those the gate
 * reports as due. It returns early when that read fails or when nothing is due. Orders go through
 * chunkResults in chunks, and an order is marked synced only when its local row is unchanged since
 * the read and the reconciler cached its items and payments. Payments are grouped per order and
 * sent only once the parent order is known remotely or has been ensured.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.OrderSyncReconciler
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.crash.CrashReporter
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private const val TAG = "OrderSyncPusher"

/**
 * Pushes pending order deletions, orders and payments to the remote.
 *
 * Orders are pushed in chunks. A pushed order is only marked synced locally if the
 * local row did not change while the push was in flight; otherwise it stays pending
 * for the next pass.
 *
 * Payments are pushed per order. If the parent order is not known remotely it is
 * ensured first. Payments whose order no longer exists are marked sync abandoned,
 * while failures to ensure the parent order mark them sync failed.
 */
class OrderSyncPusher(
    private val local: SyncLocalRepositories,
    private val remote: SyncRemoteRepositories,
    private val orderReconciler: OrderSyncReconciler,
    private val retryGate: SyncRetryGate
) {
    private val objTag = "OrderSyncPusher"

    /**
     * These are internal so chunkResults can read local items and call the remote through this
     * pusher. Each getter reads the repository holder again on every access.
     */
    internal val orderLocal get() = local.orderLocal
    internal val orderRemote get() = remote.orderRemote
    private val paymentLocal get() = local.paymentLocal
    private val paymentRemote get() = remote.paymentRemote

    /** Upward sync for orders marked pending deletion (remote delete, then local delete). */
    suspend fun pushPendingOrderDeletions(businessId: String) {
        // Deletions use their own gate surface, so their failures are tracked apart from the order
        // push surface "orders", even for the same order id.
        val deleteSurface = "order_deletes"
        val pending =
            when (val l = orderLocal.getPendingDeleteOrders(businessId)) {
                is DataResult.Success -> retryGate.due(deleteSurface, businessId, l.data) { it.orderId }
                is DataResult.Error -> {
                    Logger.logError("$objTag: pushPendingOrderDeletions failed to read local pending-delete orders: ${l.message}")
                    return
                }
            }
        if (pending.isEmpty()) return
        Logger.log("$objTag: pushPendingOrderDeletions ${pending.size} pending", objTag)

        var success = 0
        var failed = 0
        pending.forEach { order ->
            val productItemIds = order.items.map { it.productItemId }

            // The order's product item ids are sent with the delete. The local row is removed only
            // after the remote confirms, so a failed delete leaves the row to be read again when
            // the gate reports it due.
            when (val r = orderRemote.deleteOrder(order.orderId, businessId, productItemIds)) {
                is DataResult.Success -> {
                    orderLocal.deleteOrder(order.orderId)
                    retryGate.succeeded(deleteSurface, order.orderId)
                    success++
                }
                is DataResult.Error -> {
                    failed++
                    Logger.logError("$objTag: pushPendingOrderDeletions FAILED order=${order.orderId}: ${r.message}")
                    retryGate.failed(deleteSurface, businessId, order.orderId, r.message)
                }
            }
        }
        Logger.log("$objTag: pushPendingOrderDeletions done success=$success failed=$failed", objTag)
    }

    /** Pushes locally unsynced orders to the remote. */
    suspend fun pushPendingOrders(businessId: String) {
        val surface = "orders"
        val pending =
            when (val l = orderLocal.getUnsyncedOrders(businessId)) {
                is DataResult.Success -> retryGate.due(surface, businessId, l.data) { it.orderId }
                is DataResult.Error -> {
                    Logger.logError("$objTag: pushPendingOrders failed to read local unsynced orders: ${l.message}")
                    return
                }
            }
        if (pending.isEmpty()) return
        Logger.log("$objTag: pushPendingOrders ${pending.size} pending", objTag)

        // One lookup over all pending ids decides create or update for every chunk. If it fails,
        // nothing is pushed, because that choice cannot be made.
        val existingRemoteOrderIds = when (val remoteIds = orderRemote.fetchExistingOrderIds(pending.map { it.orderId }, businessId)) {
            is DataResult.Success -> remoteIds.data
            is DataResult.Error -> {
                Logger.logError("$objTag: pushPendingOrders aborted because fetchExistingOrderIds failed: ${remoteIds.message}")
                return
            }
        }

        // Example: 23 due orders form chunks of 10, 10 and 3. awaitAll finishes each chunk before
        // the next one starts, so at most ten pushes run at once.
        pending.chunked(OrderSyncChunkSize).forEach { chunk ->
            // Pushes the chunk concurrently: orders missing remotely are created, the rest updated.
            // Each result is paired with its source order so the loop below can match outcomes to
            // the local rows.
            val chunkResults = chunkResults(chunk, this, existingRemoteOrderIds, businessId)
            chunkResults.forEach { (original, result) ->
                when (result) {
                    is DataResult.Success -> {
                        // changedDuringPush: the local row was edited while the push was in flight,
                        // so it is left pending instead of being marked synced.
                        var changedDuringPush = false
                        var pushedToRemote = false
                        // On the create path, the local row is swapped for the server's returned
                        // order only if the stored row still matches original. A false result
                        // means an edit landed during the push, and an Error marks the order
                        // failed without notifying the gate.
                        if (!existingRemoteOrderIds.contains(original.orderId)) {
                            when (val replaceResult = orderLocal.replaceOrderIfUnchanged(original, result.data)) {
                                is DataResult.Success -> {
                                    if (replaceResult.data) {
                                        val pushed = result.data
                                        val cached = orderReconciler.cacheOrderItems(pushed)
                                        val paid = orderReconciler.cacheOrderPayments(pushed)
                                        if (cached && paid) {
                                            orderLocal.markOrderSynced(pushed)
                                            pushedToRemote = true
                                        } else {
                                            orderLocal.markOrderSyncFailed(pushed.orderId, "Local cache failed after remote order create")
                                        }
                                    } else changedDuringPush = true
                                }
                                is DataResult.Error -> orderLocal.markOrderSyncFailed(original.orderId, replaceResult.message)
                            }
                        } else {
                            // On the update path, the stored updatedAt is compared with the value
                            // read at the start. A failed or missing read gives null, which
                            // differs from any non-null original value, so the order counts as
                            // changed.
                            val localNow = (orderLocal.getOrderById(original.orderId) as? DataResult.Success)?.data
                            if (localNow?.updatedAt != original.updatedAt) {
                                changedDuringPush = true
                            } else {
                                val cached = orderReconciler.cacheOrderItems(original)
                                val paid = orderReconciler.cacheOrderPayments(original)
                                if (cached && paid) {
                                    // A false result from markOrderSynced is treated as a change
                                    // during the push. An Error result leaves both flags false.
                                    val marked = orderLocal.markOrderSynced(original)
                                    changedDuringPush = marked is DataResult.Success && marked.data == false
                                    pushedToRemote = marked is DataResult.Success && marked.data == true
                                } else {
                                    orderLocal.markOrderSyncFailed(original.orderId, "Local cache failed after remote order update")
                                }
                            }
                        }
                        when {
                            // A change during the push takes priority, and the gate is not called
                            // for it. The gate is also not called in the last branch, where a
                            // local step failed after a successful remote call and the row was
                            // already marked failed.
                            changedDuringPush ->
                                Logger.log("$objTag: pushPendingOrders order=${original.orderId} changed locally during push — left pending for next pass", objTag)
                            pushedToRemote -> {
                                retryGate.succeeded(surface, original.orderId)
                                Logger.log("$objTag: pushPendingOrders SYNCED order=${original.orderId}", objTag)
                            }
                            else ->
                                Logger.logError("$objTag: pushPendingOrders local cache step failed for order=${original.orderId}")
                        }
                    }
                    is DataResult.Error -> {
                        Logger.logError("$objTag: pushPendingOrders FAILED order=${original.orderId}: ${result.message}")
                        // A remote failure marks the row failed and records it in the gate, which
                        // decides when the order is due again.
                        orderLocal.markOrderSyncFailed(original.orderId, result.message)
                        retryGate.failed(surface, businessId, original.orderId, result.message)
                    }
                }
            }
        }
        Logger.log("$objTag: pushPendingOrders done, processed ${pending.size}", objTag)
    }

    /** Pushes locally pending payments, grouped per order to match `createPayments`. */
    suspend fun pushPendingPayments(businessId: String) {
        val surface = "payments"
        val pending =
            when (val l = paymentLocal.getUnsyncedPayments(businessId)) {
                is DataResult.Success -> retryGate.due(surface, businessId, l.data) { it.paymentId }
                is DataResult.Error -> {
                    Logger.logError("$objTag: pushPendingPayments failed to read local unsynced payments: ${l.message}")
                    return
                }
            }

        if (pending.isEmpty()) return
        Logger.log("$objTag: pushPendingPayments ${pending.size} pending", objTag)

        // The known ids are put into a mutable set, and that set is passed to the reconciler along
        // with each missing order id below.
        val remoteOrdersResult = orderRemote.fetchExistingOrderIds(pending.map { it.orderId }, businessId)
        val remoteOrderIds = when (remoteOrdersResult) {
            is DataResult.Success -> remoteOrdersResult.data.toMutableSet()
            is DataResult.Error -> {
                Logger.logError("$objTag: pushPendingPayments aborted because fetchExistingOrderIds failed: ${remoteOrdersResult.message}")
                return
            }
        }

        // Each group goes out in one createPayments call, and that call's result is applied to
        // every payment in the group.
        pending.groupBy { it.orderId }.forEach { (orderId, payments) ->
            if (!remoteOrderIds.contains(orderId)) {
                when (
                    val parentOrderResult =
                        orderReconciler.ensureRemoteOrderExistsForPayments(orderId, businessId, remoteOrderIds)
                ) {
                    is DataResult.Success -> {
                        // A false result means the parent order could not be found; the payments
                        // are abandoned and reported to the gate as succeeded, so they are not
                        // retried.
                        if (!parentOrderResult.data) {
                            val reason = "Order $orderId no longer exists on this device or the server"
                            val message = "$objTag: pushPendingPayments abandoned ${payments.size} payments: $reason"
                            Logger.log(message, objTag)
                            CrashReporter.addBreadcrumb("sync", message)
                            payments.forEach {
                                paymentLocal.markPaymentSyncAbandoned(it.paymentId, reason)
                                retryGate.succeeded(surface, it.paymentId)
                            }
                            // This skips only the current order group, and the remaining groups
                            // continue.
                            return@forEach
                        }
                    }
                    is DataResult.Error -> {
                        // An error while ensuring the parent order marks the whole group failed,
                        // and no payment push is attempted for it.
                        payments.forEach {
                            paymentLocal.markPaymentSyncFailed(it.paymentId, parentOrderResult.message)
                            retryGate.failed(surface, businessId, it.paymentId, parentOrderResult.message)
                        }
                        return@forEach
                    }
                }
            }

            // This point is reached when the order was already remote or the reconciler reported
            // it as present. On success, each payment is marked synced and cleared in the gate.
            when (val pushResult = paymentRemote.createPayments(payments, businessId, orderId)) {
                is DataResult.Success -> {
                    payments.forEach {
                        paymentLocal.markPaymentSynced(it.paymentId)
                        retryGate.succeeded(surface, it.paymentId)
                    }
                }
                is DataResult.Error -> {
                    Logger.logError("$objTag: pushPendingPayments FAILED order=$orderId (${payments.size} payments): ${pushResult.message}")
                    payments.forEach {
                        paymentLocal.markPaymentSyncFailed(it.paymentId, pushResult.message)
                        retryGate.failed(surface, businessId, it.paymentId, pushResult.message)
                    }
                }
            }
        }
    }

    private companion object {
        const val OrderSyncChunkSize = 10
    }
}
