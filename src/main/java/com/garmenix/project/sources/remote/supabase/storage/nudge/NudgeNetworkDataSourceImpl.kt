/*
 * Reads and updates rows of the nudge_deliveries table through the Supabase Postgrest client, with
 * each call wrapped in safeApiCall with the token interceptor so the outcome returns as a
 * NetworkResult. Pending rows for a user are fetched oldest first, and the ids of those rows feed
 * markDelivered and markOpened, which stamp the string form of OraClock.now().
 */
package com.garmenix.project.sources.remote.supabase.storage.nudge

import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.NudgeDeliveryDto

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator

private const val TABLE = "nudge_deliveries"

class NudgeNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : NudgeNetworkDataSource {

    override suspend fun fetchPendingDeliveries(userId: String): NetworkResult<List<NudgeDeliveryDto>> =
        safeApiCall(tokenInterceptor) {
            supabase.from(TABLE)
                .select(Columns.ALL) {
                    filter {
                        eq("user_id", userId)
                        // The IS operator with "null" matches rows whose delivered_at is SQL NULL.
                        filter("delivered_at", FilterOperator.IS, "null")
                    }
                    order(column = "created_at", order = Order.ASCENDING)
                }
                .decodeList<NudgeDeliveryDto>()
        }

    override suspend fun markDelivered(ids: List<String>): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            // An empty id list returns true at once and sends no request.
            if (ids.isEmpty()) return@safeApiCall true
            supabase.from(TABLE).update(
                mapOf("delivered_at" to OraClock.now().toString())
            ) {
                filter { isIn("id", ids) }
            }
            true
        }

    override suspend fun markOpened(id: String): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            supabase.from(TABLE).update(
                mapOf("opened_at" to OraClock.now().toString())
            ) {
                // True means the update completed; the count of matched rows is not checked.
                filter { eq("id", id) }
            }
            true
        }
}
