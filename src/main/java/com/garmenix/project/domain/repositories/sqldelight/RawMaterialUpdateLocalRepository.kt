/*
 * Declares an add-only store of raw material update records: one insert, a one-shot read and a
 * Flow, both keyed by raw material id, with no sync or delete calls.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialUpdateDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface RawMaterialUpdateLocalRepository {
    suspend fun insertRawMaterialUpdate(rawMaterialUpdate: RawMaterialUpdateDomain): DataResult<Boolean>
    suspend fun getRawMaterialUpdatesByRawMaterialId(rawMaterialId: String): DataResult<List<RawMaterialUpdateDomain>>
    fun observeRawMaterialUpdatesByRawMaterialId(rawMaterialId: String): Flow<List<RawMaterialUpdateDomain>>
}
