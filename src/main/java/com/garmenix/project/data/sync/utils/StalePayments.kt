/*
 * Picks the synced payment ids, each mapped to its order id, whose payment no longer appears under
 * that order in the remote list. Orders in protectedOrderIds are skipped.
 */
package com.garmenix.project.data.sync.utils

import com.garmenix.project.domain.models.supabase.OrderDomain

internal fun staleSyncedPaymentIds(
    syncedPaymentOrderIds: Map<String, String>,
    remoteOrders: List<OrderDomain>,
    protectedOrderIds: Set<String>,
    maxRows: Int = 1000,
): Set<String> {
    if (remoteOrders.isEmpty()) return emptySet()

    val remoteIsComplete = remoteOrders.size < maxRows
    val remotePaymentIdsByOrder = remoteOrders.associate { order ->
        order.orderId to order.payment.mapNotNull { it?.paymentId }.toSet()
    }

    return syncedPaymentOrderIds.filter { (paymentId, orderId) ->
        val remotePaymentIds = remotePaymentIdsByOrder[orderId]
        when {
            orderId in protectedOrderIds -> false
            // An order missing from the remote list counts as stale only when the list is shorter
            // than maxRows, and so complete.
            remotePaymentIds == null -> remoteIsComplete
            // An order returned with no payments is left alone, so none of its payments are marked
            // stale.
            remotePaymentIds.isEmpty() -> false
            else -> paymentId !in remotePaymentIds
        }
    }.keys
}
