package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderItemDto

import io.github.jan.supabase.postgrest.from

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val tag = "OrderNetworkDataSourceImpl"

class OrderNetworkDataSourceImpl {

    suspend fun updateOrderItem(itemDto: OrderItemDto): Boolean = try {
            // An empty id fails before any request is sent.
            if (itemDto.id.isEmpty()) throw Exception("Order item id is required for update")
            withContext(Dispatchers.Default) {
                supabase.from(orderItems).update(itemDto) {
                    filter { eq("id", itemDto.id) }
                }
            }
            true
        } catch (e: Exception) {
            // Rethrows instead of returning false, so the result is always true; only the cause's
            // message survives.
            throw Exception("Failed to update order item:${e.message}")
        }
}
