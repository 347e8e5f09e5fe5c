package com.garmenix.project.sources.remote.supabase.storage.rawmaterial

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.inventory.RawMaterialDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Implementation of the [RawMaterialNetworkDataSource] contract using the Supabase Postgrest API.
 * @property supabase The Supabase client instance.
 * @property tokenInterceptor passed to [safeApiCall] for every request.
 */
public class RawMaterialNetworkDataSourceImpl (
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : RawMaterialNetworkDataSource {

    private val table = "raw_materials"

    @OptIn(ExperimentalUuidApi::class)
    override suspend fun createRawMaterial(item: RawMaterialDto, businessId: String): NetworkResult<RawMaterialDto> {
        return safeApiCall(tokenInterceptor) {
            // The device's id is kept (one is generated only when it has none), so the row can be
            // read back by that id and later updates from the device match it.
            val generatedId = item.id.ifBlank { Uuid.random().toString() }
            // The businessId argument replaces whatever business the item carried.
            val materialToCreate = item.copy(businessId = businessId, id = generatedId)

            supabase.from(table).insert(materialToCreate)

            // Read the inserted row back to return the stored version
            when (val result = getRawMaterialById(businessId, generatedId)) {
                is NetworkResult.Success -> result.data
                is NetworkResult.Error -> throw Exception(result.message)
            }
        }
    }

    override suspend fun getRawMaterialById(businessId: String, materialId: String): NetworkResult<RawMaterialDto> {
        return safeApiCall(tokenInterceptor) {
            supabase.from(table)
                .select {
                filter {
                    eq("id", materialId)
                    // Filtering on business too means an id from another business reads as not
                    // found.
                    eq("business_id", businessId)
                }
            }.decodeList<RawMaterialDto>().firstOrNull()
                ?: throw Exception("Raw material not found")
        }
    }

    override suspend fun fetchBusinessRawMaterials(businessId: String): NetworkResult<Flow<List<RawMaterialDto>>> {
        return safeApiCall(tokenInterceptor) {
            val materials = supabase.from(table)
                .select {
                filter {
                    eq("business_id", businessId)
                }
            }.decodeList<RawMaterialDto>()

            // The list is fetched once, so this flow emits a single snapshot and does not follow
            // later changes.
            flowOf(materials)
        }
    }

    override suspend fun updateRawMaterial(item: RawMaterialDto): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            supabase.from(table)
                .update(item) {
                    filter {
                        eq("id", item.id)
                        // The item must already carry its businessId, or no row will match.
                        eq("business_id", item.businessId)
                    }
                }
            // True only means the request did not throw; whether any row matched the filter is not
            // checked.
            true
        }
    }

    override suspend fun deleteRawMaterial(id: String, businessId: String): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            supabase.from(table).delete {
                filter {
                    eq("id", id)
                    eq("business_id", businessId)
                }
            }
            true
        }
    }

    override fun observeMaterialById(id: String, businessId: String): Flow<RawMaterialDto?> {
        return flow {
            // This path does not go through safeApiCall, so tokenInterceptor is not used and
            // failures reach the collector as exceptions instead.
            val material = supabase.from(table)
                .select {
                    filter {
                        eq("id", id)
                        eq("business_id", businessId)
                    }
                }.decodeList<RawMaterialDto>().firstOrNull()

            emit(material)
        }
    }
}
