/*
 * Lists the ids of local orders that are missing from the remote list and are not pending upload.
 * A remote list that reaches the row limit is treated as possibly incomplete.
 */
package com.garmenix.project.data.sync.utils

import com.garmenix.project.domain.models.supabase.OrderDomain

const val POSTGREST_MAX_ROWS = 1000

internal fun staleSyncedOrderIds(
    localOrders: List<OrderDomain>,
    remoteOrders: List<OrderDomain>,
    unsyncedOrderIds: Set<String>,
    maxRows: Int = POSTGREST_MAX_ROWS,
): List<String> {
    if (remoteOrders.isEmpty()) return emptyList()

    val remoteIds = remoteOrders.mapTo(mutableSetOf()) { it.orderId }
    // A list of maxRows or more may have been cut off, so only local orders updated at or after
    // its oldest updatedAt are kept.
    val oldestReturned = if (remoteOrders.size >= maxRows) {
        remoteOrders.mapNotNull { it.updatedAt }.minOrNull()
    } else {
        null
    }

    return localOrders.asSequence()
        .filter { it.orderId !in remoteIds && it.orderId !in unsyncedOrderIds }
        .filter { order ->
            when {
                remoteOrders.size < maxRows -> true
                // If a full list has no updatedAt values there is no bound, so nothing is
                // returned.
                oldestReturned == null -> false
                else -> order.updatedAt?.let { it >= oldestReturned } ?: false
            }
        }
        .map { it.orderId }
        .toList()
}
