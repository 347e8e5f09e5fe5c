/*
 * Updates a flow's root row in the shared category table after setting updatedAt to OraClock's
 * current time in epoch milliseconds. The timestamp is copied into the flow before
 * toRootCategoryDto, so the mapped row carries it. No rows are read back, so it returns true
 * whether or not any row matched.
 */
package com.garmenix.project.sources.remote.supabase.storage.facet

import com.garmenix.project.data.mapper.toRootCategoryDto
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.supabase.models.FacetFlowDto
import io.github.jan.supabase.postgrest.from

private class UpdateFlowLambda(
    private val flow: FacetFlowDto,
    private val storage: FacetFlowStorageImpl,
    private val businessId: String
) {
    suspend operator fun invoke() : Boolean {
        val flowWithUpdatedAt = flow.copy(
            updatedAt = OraClock.now().toEpochMilliseconds()
        )

        // A flow is stored as a root row in the category table
        storage.supabase.from(storage.categoryTable).update(
            flowWithUpdatedAt.toRootCategoryDto()
        ) {
            filter {
                eq("id", flow.flowId)
                eq("business_id", businessId)
            }
        }

        return true
    }


}
