/*
 * Fetches the items of a single order, limited to one business.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderItemDto
import io.github.jan.supabase.postgrest.from

internal suspend fun OrderNetworkDataSourceImpl.fetchOrderItemsBlock(orderId: String, businessId: String): List<OrderItemDto> {

    val response = supabase
        .from(orderItems)
        .select {
            filter {
                eq("order_id", orderId)
                eq("business_id", businessId)
            }
        }

    // Rows are decoded into OrderItemDto after the query; an order with no matching rows yields an
    // empty list.
    val items: List<OrderItemDto> = response.decodeList()

    items.forEach { item ->
    }
    return items
}
