/*
 * Selects only the order_id column from the order table for one business, limited to the given
 * ids. It returns which of the given ids exist there.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderIdDto
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

internal suspend fun OrderNetworkDataSourceImpl.fetchExistingOrderIds(
    businessId: String,
    orderIds: List<String>,
): Set<String> = supabase.from(table)
    .select(columns = Columns.list("order_id")) {
        filter {
            eq("business_id", businessId)
            isIn("order_id", orderIds)
        }
    }
    .decodeList<OrderIdDto>()
    .mapTo(linkedSetOf()) { row -> row.orderId }
