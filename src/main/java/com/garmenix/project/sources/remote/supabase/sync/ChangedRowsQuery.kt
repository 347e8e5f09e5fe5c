/*
 * Reads a business's rows from Supabase tables for sync. The two paged readers request ranges of
 * SYNC_PAGE_SIZE rows and stop at the first short page. selectExistingIds checks ids in chunks of
 * ID_CHUNK_SIZE. Change filters keep only rows whose server_updated_at is strictly after since.
 */
package com.garmenix.project.sources.remote.supabase.sync

import com.garmenix.project.sources.remote.supabase.models.OrderIdDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Instant

/**
 * A full last page forces one more request, so 2000 rows take pages of 1000, 1000 and 0.
 */
const val SYNC_PAGE_SIZE = 1000L
const val ID_CHUNK_SIZE = 100
const val SERVER_UPDATED_AT = "server_updated_at"

/** Loads all rows of a business, optionally only those changed after [since], page by page. */
suspend inline fun <reified T : Any> SupabaseClient.selectBusinessRowsPaged(
    table: String,
    businessId: String,
    since: Instant?,
    orderColumn: String,
): List<T> {
    val rows = mutableListOf<T>()
    var offset = 0L
    while (true) {
        val query = from(table)
            .select(Columns.ALL) {
                filter {
                    eq("business_id", businessId)
                    // A null since loads every row, and the strict comparison skips rows stamped
                    // exactly at since.
                    since?.let { gt(SERVER_UPDATED_AT, it.toString()) }
                }
                // A fixed order keeps the offset ranges of successive requests consistent.
                order(orderColumn, Order.ASCENDING)
                // The range is inclusive, so offset 1000 asks for rows 1000 to 1999.
                range(offset, offset + SYNC_PAGE_SIZE - 1)
            }
        val page = query.decodeList<T>()
        rows += page
        if (page.size.toLong() < SYNC_PAGE_SIZE) {
            return rows
        }
        offset += SYNC_PAGE_SIZE
    }
}

/** Returns those of [ids] that exist in [table] for the business, queried in chunks. */
suspend fun SupabaseClient.selectExistingIds(
    table: String,
    businessId: String,
    ids: Collection<String>,
): Set<String> {
    val existingIds = linkedSetOf<String>()
    // Duplicates are removed before chunking, so 250 distinct ids give chunks of 100, 100 and 50,
    // and no ids means no query and an empty set.
    ids.distinct().chunked(ID_CHUNK_SIZE).forEach { chunk ->
        val query = from(table)
            .select(columns = Columns.list("id")) {
                filter {
                    eq("business_id", businessId)
                    isIn("id", chunk)
                }
            }
        existingIds += query.decodeList<RowIdDto>().map { it.id }
    }
    return existingIds
}

/** Collects the order ids of rows changed after [since], page by page. */
suspend fun SupabaseClient.selectChangedOrderIds(
    table: String,
    businessId: String,
    since: Instant,
): Set<String> {
    val changedOrderIds = linkedSetOf<String>()
    var offset = 0L
    while (true) {
        val query = from(table)
            .select(Columns.list("order_id")) {
                filter {
                    eq("business_id", businessId)
                    gt(SERVER_UPDATED_AT, since.toString())
                }
                order("order_id", Order.ASCENDING)
                range(offset, offset + SYNC_PAGE_SIZE - 1)
            }
        val page = query.decodeList<OrderIdDto>()
        // Many rows may share an order id, and the set keeps each one once across pages.
        changedOrderIds += page.map { it.orderId }
        if (page.size.toLong() < SYNC_PAGE_SIZE) {
            return changedOrderIds
        }
        offset += SYNC_PAGE_SIZE
    }
}
