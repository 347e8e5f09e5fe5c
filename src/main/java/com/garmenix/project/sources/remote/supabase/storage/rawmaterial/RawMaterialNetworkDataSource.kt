/*
 * Declares raw-material operations against the remote store, and every call except
 * updateRawMaterial is scoped by a business id.
 */
package com.garmenix.project.sources.remote.supabase.storage.rawmaterial

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.inventory.RawMaterialDto
import kotlinx.coroutines.flow.Flow

interface RawMaterialNetworkDataSource {

        suspend fun createRawMaterial(item: RawMaterialDto, businessId: String): NetworkResult<RawMaterialDto>

        suspend fun getRawMaterialById(businessId: String, materialId: String): NetworkResult<RawMaterialDto?>

        /**
         * A NetworkResult wraps the Flow, so a failure can be reported before any list is emitted.
         */
        suspend fun fetchBusinessRawMaterials(businessId: String):  NetworkResult<Flow<List<RawMaterialDto>>>

        suspend fun updateRawMaterial(item: RawMaterialDto): NetworkResult<Boolean>

        suspend fun deleteRawMaterial(id: String, businessId: String):  NetworkResult<Boolean>

        /**
         * This function does not suspend and is not wrapped in NetworkResult, so it returns the
         * stream directly, and its emissions are nullable.
         */
        fun observeMaterialById(id: String, businessId: String): Flow<RawMaterialDto?>

}
