/*
 * Updates one category row after setting updatedAt to OraClock's current time in epoch
 * milliseconds, and fails when nothing was updated. The update asks the server to return the id of
 * each changed row, so an empty list means no row matched both the category id and business id,
 * and that case throws instead of returning true.
 */
package com.garmenix.project.sources.remote.supabase.storage.facet

import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.supabase.models.FacetFlowCategoryDto
import com.garmenix.project.sources.remote.supabase.sync.RowIdDto
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

private class UpdateCategoryLambda (
    private val category: FacetFlowCategoryDto,
    private val storage: FacetFlowStorageImpl,
    private val businessId: String
) {

    suspend operator fun invoke() : Boolean {
        val categoryWithUpdatedAt = category.copy(
            updatedAt = OraClock.now().toEpochMilliseconds()
        )

        val response = storage.supabase.from(storage.categoryTable).update(
            categoryWithUpdatedAt
        ) {
            select(Columns.list("id"))
            filter {
                eq("id", category.id)
                eq("business_id", businessId)
            }
        }.decodeList<RowIdDto>()

        if (response.none()) {
            throw IllegalStateException("Category ${category.id} does not exist remotely yet")
        }

        return true
    }

}
