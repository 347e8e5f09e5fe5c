/*
 * Declares local storage of variant attribute types for each business. It has two insert paths,
 * insertAttributeType and insertAttributeTypeSynced, plus lookups, deletion and a Flow. Sync
 * bookkeeping marks rows from getUnsyncedAttributeTypes as synced or failed after a push attempt.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface VariantAttributeTypeLocalRepository {
    suspend fun insertAttributeType(attrType: VariantAttributeTypeDomain): DataResult<Boolean>
    suspend fun insertAttributeTypeSynced(attrType: VariantAttributeTypeDomain): DataResult<Boolean>
    suspend fun getAttributeTypesByBusinessId(businessId: String): DataResult<List<VariantAttributeTypeDomain>>
    suspend fun getAttributeTypeById(id: String): DataResult<VariantAttributeTypeDomain?>
    suspend fun deleteAttributeType(id: String): DataResult<Boolean>
    suspend fun getUnsyncedAttributeTypes(businessId: String): DataResult<List<VariantAttributeTypeDomain>>
    suspend fun markAttributeTypeSynced(id: String): DataResult<Boolean>
    /**
     * Carries the error text to be stored with the failed row.
     */
    suspend fun markAttributeTypeSyncFailed(id: String, error: String): DataResult<Boolean>
    fun observeAttributeTypesByBusinessId(businessId: String): Flow<List<VariantAttributeTypeDomain>>
}
