/*
 * Creates, updates, deletes and lists supplier rows in the "suppliers" table through the Supabase
 * Postgrest client. Each method runs its body inside safeApiCall with the token interceptor, which
 * returns the body's value as a NetworkResult. Writes yield true once the Postgrest call returns.
 * Updates and deletes match on both id and business_id.
 */
package com.garmenix.project.sources.remote.supabase.storage.supplier

import com.garmenix.project.business.supermarket.data.dto.SupplierDto
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SupplierNetworkDataSourceImpl(
    private val supabase : SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : SupplierNetworkDataSource {

    private val table = "suppliers"

    override suspend fun create(item: SupplierDto): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        supabase.from(table).insert(item)
        true
    }

    override suspend fun update(item: SupplierDto): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        supabase.from(table).update(item) {
            filter {
                // Both filters must match, so a row with this id under a different business_id is
                // left untouched.
                eq("id", item.id)
                eq("business_id", item.business_id)
            }
        }
        true
    }

    override suspend fun delete(id: String, businessId: String): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        // With the same two filters, a call whose pair matches no row deletes nothing and still
        // yields true.
        supabase.from(table).delete {
            filter {
                eq("id", id)
                eq("business_id", businessId)
            }
        }
        true
    }

    override suspend fun fetch(businessId: String): NetworkResult<List<SupplierDto>> = safeApiCall(tokenInterceptor) {
        // The select and the decoding of its rows into SupplierDto both run on
        // Dispatchers.Default.
        withContext(Dispatchers.Default) {
            supabase.from(table).select(columns = Columns.ALL) {
                filter {
                    eq("business_id", businessId)
                }
            }.decodeList<SupplierDto>()
        }
    }
}
