package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.decodeOldRecordOrNull
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.flow.FlowCollector

internal class OrderNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val table: String
) {

    suspend fun fetchPaginated(offset: Int, limit: Int, businessId: String): List<OrderDto> {
        return supabase.from(table)
            .select(
                columns = Columns.ALL
            ) {
                filter { eq("business_id", businessId) }
                // Most recently updated orders come first, so an order updated between page
                // requests moves and can shift later pages.
                order("updated_at", Order.DESCENDING)
                // Range bounds are inclusive, so the end is offset + limit - 1; offset 20 with
                // limit 10 asks for rows 20 through 29.
                range(offset.toLong(), (offset + limit - 1).toLong())
            }
            .decodeList()
    }

    suspend fun fetchUserOrders(businessId: String, userId: String): List<OrderDto> {
        return supabase.from(table)
            .select(
                columns = Columns.ALL
            ) {
                // Both conditions must match; this result is neither ordered nor paged.
                filter {
                    eq("business_id", businessId)
                    eq("user_id", userId)
                }
            }
            .decodeList()
    }

    // Emits the id of a deleted order; records that can't be decoded or have no id are skipped.
    suspend fun emitDeletedOrderId(action: PostgresAction.Delete, collector: FlowCollector<String>) {
        val deleted = action.decodeOldRecordOrNull<OrderDto>()
        deleted?.orderId?.takeIf { it.isNotBlank() }?.let { collector.emit(it) }
    }

    suspend fun removeChannel(channel: RealtimeChannel) {
        supabase.realtime.removeChannel(channel)
    }
}
