/*
 * Runs the batched order item fetch on the default dispatcher and skips the network entirely when
 * no ids are given.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderItemDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderNetworkDataSourceImpl.fetchOrderItemsBatchOnDefault(
    orderIds: List<String>,
    businessId: String,
): Map<String, List<OrderItemDto>> {

    // An empty id list returns an empty map before any request is made.
    if (orderIds.isEmpty()) return emptyMap()
    return withContext(Dispatchers.Default) {
        fetchOrderItemsBatchBlock(orderIds, businessId)
    }
}
