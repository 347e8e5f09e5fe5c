/*
 * Reads and writes restock requests and their lines in two Supabase Postgrest tables, one for
 * request headers and one for lines. Every operation runs inside safeApiCall with the token
 * interceptor and returns a NetworkResult rather than a raw value. Header updates and deletes
 * filter on both id and business_id, so only rows of the given business match. Lines are written
 * by upsert and read back in one batch keyed by request id.
 */
package com.garmenix.project.sources.remote.supabase.storage.restock

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.RestockRequestDto
import com.garmenix.project.sources.remote.supabase.models.RestockRequestLineDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RestockRequestNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : RestockRequestNetworkDataSource {

    private val table = "restock_requests"
    private val lineTable = "restock_request_lines"

    /**
     * The returned value is the item passed in, not a row read back from the table.
     */
    override suspend fun create(item: RestockRequestDto): NetworkResult<RestockRequestDto> =
        safeApiCall(tokenInterceptor) {
            supabase.from(table).insert(listOf(item))
            item
        }

    /**
     * True is returned whenever the update call returns, however many rows matched the filter.
     */
    override suspend fun update(item: RestockRequestDto): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            supabase.from(table).update(item) {
                filter {
                    eq("id", item.id)
                    eq("business_id", item.businessId)
                }
            }
            true
        }

    override suspend fun delete(id: String, businessId: String): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            supabase.from(table).delete {
                filter {
                    eq("id", id)
                    eq("business_id", businessId)
                }
            }
            true
        }

    override suspend fun fetch(businessId: String): NetworkResult<List<RestockRequestDto>> =
        safeApiCall(tokenInterceptor) {
            // The select and the list decoding both run on Dispatchers.Default.
            withContext(Dispatchers.Default) {
                supabase.from(table)
                    .select(columns = Columns.ALL) {
                        filter { eq("business_id", businessId) }
                    }
                    .decodeList<RestockRequestDto>()
            }
        }

    override suspend fun upsertLines(lines: List<RestockRequestLineDto>): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            // An empty list returns true without sending any request.
            if (lines.isEmpty()) return@safeApiCall true
            supabase.from(lineTable).upsert(lines) {
                // A line whose id already exists replaces that row; any other line is inserted.
                onConflict = "id"
            }
            true
        }

    override suspend fun fetchLinesBatch(requestIds: List<String>): NetworkResult<Map<String, List<RestockRequestLineDto>>> =
        safeApiCall(tokenInterceptor) {
            // With no ids the query is skipped and an empty map is returned.
            if (requestIds.isEmpty()) return@safeApiCall emptyMap()
            withContext(Dispatchers.Default) {
                supabase.from(lineTable)
                    .select(columns = Columns.ALL) {
                        filter { isIn("request_id", requestIds) }
                    }
                    .decodeList<RestockRequestLineDto>()
                    .groupBy { it.requestId }
            }
        }
}
