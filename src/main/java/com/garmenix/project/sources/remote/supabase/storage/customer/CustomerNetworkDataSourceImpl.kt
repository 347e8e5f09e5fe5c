/*
 * Reads and writes the customers table through the Supabase Postgrest client. Each call runs
 * inside safeApiCall with the token interceptor, which yields a NetworkResult. Fetches collect one
 * business's rows page by page.
 */
package com.garmenix.project.sources.remote.supabase.storage.customer

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.CustomerDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Instant

class CustomerNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : CustomerNetworkDataSource {

    private companion object {
        const val TABLE = "customers"
    }

    override suspend fun upsertCustomer(customer: CustomerDto): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            // A row whose customer_id already exists is updated rather than inserted again.
            supabase.from(TABLE).upsert(customer) { onConflict = "customer_id" }
        }

    override suspend fun fetchCustomers(
        businessId: String,
        since: Instant?
    ): NetworkResult<List<CustomerDto>> =
        safeApiCall(tokenInterceptor) {
            val all = mutableListOf<CustomerDto>()
            val pageSize = 1000L
            var offset = 0L
            // Keep requesting pages until one comes back short
            do {
                val page = supabase.from(TABLE).select(Columns.ALL) {
                    filter {
                        eq("business_id", businessId)
                        // The comparison is strict, so rows stamped exactly at since are excluded;
                        // a null since fetches every row of the business.
                        since?.let { gt("server_updated_at", it.toString()) }
                    }
                    // A fixed order by customer_id keeps the page boundaries consistent from one
                    // request to the next.
                    order("customer_id", Order.ASCENDING)
                    // The range is inclusive: offset 0 requests rows 0..999, and the next pass
                    // requests 1000..1999.
                    range(offset, offset + pageSize - 1)
                }.decodeList<CustomerDto>()
                all += page
                offset += pageSize
            } while (page.size >= pageSize)
            all
        }
}
