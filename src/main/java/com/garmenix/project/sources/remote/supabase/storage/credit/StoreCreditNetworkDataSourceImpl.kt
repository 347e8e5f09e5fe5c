/*
 * Provides store credit over Supabase: balance lookup and spending call database functions, while
 * ledger entries are read from and written to the credit_ledger table directly. Each call runs
 * inside safeApiCall with the token interceptor, and its result comes back wrapped in
 * NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.credit

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.CreditLedgerDto
import com.garmenix.project.sources.remote.supabase.models.StoreCreditBalanceDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class StoreCreditNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : StoreCreditNetworkDataSource {

    // encodeDefaults so a spend entry also ships its default-valued fields.
    private val json = Json { encodeDefaults = true }

    override suspend fun lookup(
        businessId: String,
        holder: String,
    ): NetworkResult<StoreCreditBalanceDto?> = safeApiCall(tokenInterceptor) {
        supabase.postgrest.rpc(
            function = LOOKUP,
            parameters = buildJsonObject {
                put("p_business_id", businessId)
                put("p_holder", holder)
            }
        ).decodeList<StoreCreditBalanceDto>().firstOrNull()
    }

    override suspend fun spend(entry: CreditLedgerDto): NetworkResult<Double> =
        safeApiCall(tokenInterceptor) {
            supabase.postgrest.rpc(
                function = SPEND,
                parameters = buildJsonObject {
                    // The whole entry goes to the function as one JSON object under p_entry, not
                    // as separate parameters.
                    put("p_entry", json.encodeToJsonElement(CreditLedgerDto.serializer(), entry))
                }
            ).decodeAs<Double>()
        }

    override suspend fun fetchLedger(businessId: String): NetworkResult<List<CreditLedgerDto>> =
        safeApiCall(tokenInterceptor) {
            supabase.from(CREDIT_LEDGER)
                .select {
                    // Only rows for this businessId are returned, and no ordering is requested.
                    filter { eq("business_id", businessId) }
                }
                .decodeList<CreditLedgerDto>()
        }

    override suspend fun insertEntry(entry: CreditLedgerDto): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            supabase.from(CREDIT_LEDGER)
                .upsert(listOf(entry)) {
                    // A row that conflicts with an existing one is skipped rather than
                    // overwritten, so inserting the same entry again leaves one row.
                    ignoreDuplicates = true
                }
        }
}
