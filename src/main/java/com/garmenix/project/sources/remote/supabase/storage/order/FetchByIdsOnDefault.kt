/*
 * Moves the chunked order lookup onto the Default dispatcher, so fetching and decoding run there
 * while the caller suspends.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderNetworkDataSourceImpl.fetchByIds(
    orderIds: Collection<String>,
    businessId: String,
): List<OrderDto> = withContext(Dispatchers.Default) {
    fetchOrdersInChunks(orderIds, businessId)
}
