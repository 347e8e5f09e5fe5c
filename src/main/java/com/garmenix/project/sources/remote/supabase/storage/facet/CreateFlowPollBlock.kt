/*
 * Creates a flow by inserting its root-category form into the category table, then checks up to
 * three times whether the flow can be read. It returns the first successful read and throws if all
 * three fail.
 */
package com.garmenix.project.sources.remote.supabase.storage.facet

import com.garmenix.project.data.mapper.toRootCategoryDto
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.FacetFlowDto
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.delay

class CreateFlowPollBlock(
    private val storage: FacetFlowStorageImpl,
    private val flow: FacetFlowDto
) {
    suspend operator fun invoke(): FacetFlowDto {
        storage.supabase.from(storage.categoryTable).insert(listOf(flow.toRootCategoryDto()))
        // Poll with a growing delay until the new flow can be read back
        repeat(3) { attempt ->
            delay(1000L * (attempt + 1))
            // Waits are 1000, 2000 and 3000 ms, so the last check runs about 6 s after the insert;
            // an error result just moves on to the next attempt.
            when (val result = storage.getFlow(flow.flowId, flow.businessId)) {
                is NetworkResult.Success -> return result.data
                is NetworkResult.Error -> Unit
            }
        }
        throw Exception("Flow creation timed out — could not verify flow in Supabase")
    }
}
