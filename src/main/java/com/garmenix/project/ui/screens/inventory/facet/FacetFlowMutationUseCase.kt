package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Handles all mutations for facet flows and categories.
 * Coordinates local writes with remote sync operations.
 */
interface FacetFlowMutationUseCase {
    // ---- Facet Flow create ---- //
    suspend fun createFlowLocal(flow: FacetFlowDomain): DataResult<Boolean>
    /**
     * Local write and remote sync are separate calls with separate results, so a local change can
     * succeed while its sync fails.
     */
    suspend fun syncFlowCreate(flow: FacetFlowDomain): DataResult<Boolean>

    // ---- Facet Flow update ---- //
    suspend fun updateFlowLocal(flow: FacetFlowDomain): DataResult<Boolean>
    suspend fun syncFlowUpdate(flow: FacetFlowDomain): DataResult<Boolean>

    // ---- Facet Flow delete ---- //
    suspend fun deleteFlowLocal(flowId: String): DataResult<Boolean>
    /**
     * Unlike deleteFlowLocal, the remote delete also needs businessId along with flowId.
     */
    suspend fun syncFlowDelete(flowId: String, businessId: String): DataResult<Boolean>

    // ---- Category create / update ---- //
    suspend fun upsertCategoryLocal(category: FacetFlowCategoryDomain): DataResult<Boolean>
    /**
     * Locally create and update share one upsert, but remotely the caller must choose create or
     * update.
     */
    suspend fun syncCategoryCreate(category: FacetFlowCategoryDomain, businessId: String): DataResult<Boolean>
    suspend fun syncCategoryUpdate(category: FacetFlowCategoryDomain, businessId: String): DataResult<Boolean>

    // ---- Category delete ---- //
    suspend fun softDeleteCategoriesLocal(idsToDelete: List<String>): DataResult.Error?
    suspend fun syncCategoryDelete(
        categoryId: String,
        flowId: String,
        businessId: String,
        deleteChildren: Boolean,
        idsToDelete: List<String>
    )

    /**
     * Moves records from [fromCategoryIds] to [toCategoryId].
     */
    suspend fun moveCategoryRecordsLocal(fromCategoryIds: List<String>, toCategoryId: String): DataResult<Boolean>
}
