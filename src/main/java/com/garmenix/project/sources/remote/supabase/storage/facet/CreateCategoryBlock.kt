/*
 * Inserts one category row through the storage's Supabase client, then reads it back by its id,
 * flow id and business id, and returns the stored row or throws with the read error's message.
 */
package com.garmenix.project.sources.remote.supabase.storage.facet

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.FacetFlowCategoryDto
import io.github.jan.supabase.postgrest.from

class CreateCategoryBlock(
    private val category: FacetFlowCategoryDto,
    private val storage: FacetFlowStorageImpl,
) {
    suspend operator fun invoke(): FacetFlowCategoryDto {
        val categoryId = category.id
        // The read-back below runs only after this insert call returns.
        storage.supabase.from(storage.categoryTable).insert(listOf(category))
        // Read the row back so the caller gets the stored version
        return when (val it = storage.getCategory(categoryId, category.flowId, category.businessId)) {
            is NetworkResult.Success -> it.data
            is NetworkResult.Error -> throw Exception(it.message)
        }
    }
}
