/*
 * Stores expense policies in the expense_policies table through Supabase PostgREST, keyed by
 * business_id, with each call wrapped in safeApiCall.
 */
package com.garmenix.project.sources.remote.supabase.storage.expense

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.ExpensePolicyDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class ExpensePolicyNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : ExpensePolicyNetworkDataSource {

    /**
     * Encodes default values and writes nulls explicitly, so an upsert sends every field and a
     * null on the DTO overwrites the stored column instead of leaving it unchanged.
     */
    private val json =
        Json {
            encodeDefaults = true

            explicitNulls = true
        }

    override suspend fun upsertPolicy(policy: ExpensePolicyDto): NetworkResult<Unit> {
        return safeApiCall(tokenInterceptor) {
            supabase.from(TABLE).upsert(
                value = json.encodeToJsonElement(
                    ExpensePolicyDto.serializer(),
                    policy
                ).jsonObject,
            ) {
                // On a business_id conflict, the existing row for that business is updated instead
                // of a second one being inserted.
                onConflict = "business_id"
            }
            Unit
        }
    }

    override suspend fun fetchPolicy(businessId: String): NetworkResult<ExpensePolicyDto?> {
        // Rows are decoded as a list and only the first is kept, so a business with no policy
        // yields a null success rather than an error.
        return safeApiCall(tokenInterceptor) {
            supabase
                .from(TABLE)
                .select {
                    filter {
                        eq("business_id", businessId)
                    }
                }
                .decodeList<ExpensePolicyDto>()
                .firstOrNull()
        }
    }

    private companion object {
        const val TABLE = "expense_policies"
    }
}
