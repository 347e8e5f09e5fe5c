/*
 * Declares suspend create, update, fetch and delete calls for a business's raw materials, each
 * returning DataResult, plus a plain Flow observer for one item.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface RawMaterialRepository {
    suspend fun createRawMaterial(rawMaterial: RawMaterialDomain, businessId: String): DataResult<RawMaterialDomain>
    suspend fun updateRawMaterial(rawMaterial: RawMaterialDomain): DataResult<Boolean>
    /**
     * On success the result holds a Flow, so callers unwrap the DataResult before collecting the
     * list stream.
     */
    suspend fun fetchRawMaterials(businessId: String): DataResult<Flow<List<RawMaterialDomain>>>
    suspend fun deleteRawMaterial(rawMaterialId: String, businessId: String): DataResult<Boolean>
    fun observeRawMaterial(rawMaterialId: String, businessId: String): Flow<RawMaterialDomain?>
}
