/*
 * Fetches order items for many orders at once and returns them grouped by order id.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderItemDto
import io.github.jan.supabase.postgrest.from

internal suspend fun OrderNetworkDataSourceImpl.fetchOrderItemsBatchBlock(
    orderIds: List<String>,
    businessId: String
): Map<String, List<OrderItemDto>> =
    // Query the order ids in chunks of 100 per request
    orderIds.chunked(100).flatMap { chunk ->
        supabase.from(orderItems)
            .select {
                filter {
                    // Both filters apply together, so 250 ids make three requests (100, 100, 50)
                    // for this business only; orders without items get no map key.
                    isIn("order_id", chunk)
                    eq("business_id", businessId)
                }
            }
            .decodeList<OrderItemDto>()
    }.groupBy { it.orderId }
