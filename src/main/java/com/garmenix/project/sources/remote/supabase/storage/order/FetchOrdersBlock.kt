/*
 * Loads every order for a business from owner.table, one page of 1000 rows at a time. When since
 * is given, only orders whose server_updated_at is later than it are kept. Pages are appended to
 * one list until a page comes back short.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderDto
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Instant

internal class FetchOrdersBlock(
    private val owner: OrderNetworkDataSourceImpl,
    private val businessId: String,
    private val since: Instant?
) {
    suspend operator fun invoke(): List<OrderDto> {
        val output = mutableListOf<OrderDto>()
        var offset = 0L
        val pageSize = 1000
        while (true) {
            val response = owner.supabase.from(owner.table).select {
                filter {
                    eq("business_id", businessId)
                    if (since != null) {
                        gt("server_updated_at", since.toString())
                    }
                }
                // A fixed order on order_id keeps the row positions consistent from one page
                // request to the next.
                order("order_id", Order.ASCENDING)
                // The range is inclusive, so offset 0 asks for rows 0 to 999 and offset 1000 asks
                // for rows 1000 to 1999.
                range(offset, offset + pageSize.toLong() - 1)
            }
            val page = response.decodeList<OrderDto>()
            output += page
            // If the last page is exactly full, one more request is made, and it returns an empty
            // page.
            if (page.size < pageSize) break
            offset += pageSize.toLong()
        }
        return output
    }
}
