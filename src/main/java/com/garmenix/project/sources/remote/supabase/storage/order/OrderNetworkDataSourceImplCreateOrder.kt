package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.OrderDto
import io.github.jan.supabase.postgrest.from

/**
 * Creates a new order.
 * The businessId parameter is used to associate the order with a business.
 */
internal suspend fun OrderNetworkDataSourceImpl.create(item: OrderDto, businessId: String): OrderDto {
    // The businessId argument overrides any business_id already on item.
    val orderWithDefaults = item.copy(businessId = businessId)
    supabase.from(table).insert(listOf(orderWithDefaults))
    // Re-reads the stored row; a failed read throws even though the insert already succeeded.
    return when (val res = get(item.orderId, businessId)) {
        is NetworkResult.Success -> res.data
        is NetworkResult.Error -> throw Exception(res.message)
    }
}
