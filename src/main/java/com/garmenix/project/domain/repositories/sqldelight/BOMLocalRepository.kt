/*
 * Declares local storage operations for a BOM and its items. One-shot calls suspend and wrap their
 * outcome in DataResult, while a BOM's items can also be watched as a Flow.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.BOMDomain
import com.garmenix.project.domain.models.supabase.inventory.BOMDomainItem
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface BOMLocalRepository {
    suspend fun insertBOM(bom: BOMDomain): DataResult<Boolean>
    suspend fun deleteBOM(bomId: String): DataResult<Boolean>
    suspend fun insertBOMItem(bomItem: BOMDomainItem): DataResult<Boolean>
    suspend fun getBOMItemsByBOMId(bomId: String): DataResult<List<BOMDomainItem>>
    suspend fun deleteBOMItem(itemId: String): DataResult<Boolean>
    /**
     * Not a suspend function: it returns a Flow that the caller collects to get the item list.
     */
    fun observeBOMItemsByBOMId(bomId: String): Flow<List<BOMDomainItem>>
}
