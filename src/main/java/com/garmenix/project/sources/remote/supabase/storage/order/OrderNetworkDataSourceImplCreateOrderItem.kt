/*
 * Inserts one order item into the orderItems table on Dispatchers.Default, first giving it an id
 * from generateUUID() when its id is empty.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderItemDto
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a new order item.
 */
internal suspend fun OrderNetworkDataSourceImpl.createOrderItem(itemDto: OrderItemDto): Boolean {
    val itemWithId = if (itemDto.id.isEmpty()) itemDto.copy(id = generateUUID()) else itemDto
    withContext(Dispatchers.Default) { supabase.from(orderItems).insert(listOf(itemWithId)) }
    // The result is never false: an insert failure propagates as an exception instead.
    return true
}
