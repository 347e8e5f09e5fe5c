/*
 * Fetches payments for many orders of one business and groups them by order id. Orders with no
 * payment rows get no key in the map; for example, ids A and B where only A has rows yield a map
 * holding only A.
 */
package com.garmenix.project.sources.remote.supabase.storage.payment

import com.garmenix.project.sources.remote.supabase.models.PaymentDto

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.result.PostgrestResult

suspend fun PaymentNetworkDataSourceImpl.fetchPaymentsBatchRequest(
    orderIds: List<String>, businessId: String
): Map<String, List<PaymentDto>> {
    if (orderIds.isEmpty()) return emptyMap()
    val result = mutableListOf<PaymentDto>()

    // Orders are queried in chunks of 100 ids per request.
    orderIds.chunked(100).forEach { chunk ->
        val response: PostgrestResult = supabase.from(table).select {
            filter {
                eq("business_id", businessId)
                isIn("order_id", chunk)
            }
        }
        result.addAll(response.decodeList<PaymentDto>())
    }

    return result.groupBy { it.orderId }
}
