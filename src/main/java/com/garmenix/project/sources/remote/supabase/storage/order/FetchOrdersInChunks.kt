/*
 * Loads full order rows for one business by splitting the ids into groups, running one filtered
 * select per group in turn, and joining the decoded results.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderDto
import io.github.jan.supabase.postgrest.from

/**
 * With 250 ids, chunked(100) makes groups of 100, 100 and 50, so three selects run; empty input
 * makes no request and returns an empty list.
 */
internal suspend fun OrderNetworkDataSourceImpl.fetchOrdersInChunks(
    orderIds: Collection<String>,
    businessId: String,
): List<OrderDto> = orderIds
    .chunked(100)
    .flatMap { ids: List<String> ->
        supabase.from(table)
            .select {
                // Both conditions must match, so an id stored under another business returns no
                // row.
                filter {
                    eq("business_id", businessId)
                    isIn("order_id", ids)
                }
            }
            .decodeList<OrderDto>()
    }
