/*
 * Declares the local store for facet flows and their categories, and both kinds share one sync
 * lifecycle. Rows go in through plain or unsynced inserts and are read back as unsynced for
 * upload. Each id is then marked synced or failed, and soft deletes are queued through the
 * pending-delete reads. Categories also form a tree with root and child lookups, take bulk inserts
 * from the remote copy, and can be reconciled against a set of cloud ids.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface FacetFlowLocalRepository {
    // Flow operations
    suspend fun insertFacetFlow(facetFlow: FacetFlowDomain): DataResult<Boolean>
    /**
     * The unsynced insert and update flag the row for getUnsyncedFacetFlows; insertFacetFlow and
     * updateFacetFlow are the forms without that flag.
     */
    suspend fun insertFacetFlowUnsynced(facetFlow: FacetFlowDomain): DataResult<Boolean>
    suspend fun updateFacetFlow(facetFlow: FacetFlowDomain): DataResult<Boolean>
    suspend fun updateFacetFlowUnsynced(facetFlow: FacetFlowDomain): DataResult<Boolean>
    suspend fun getFacetFlowById(flowId: String): DataResult<FacetFlowDomain?>
    suspend fun getFacetFlowsByBusinessId(businessId: String): DataResult<List<FacetFlowDomain>>
    suspend fun deleteFacetFlow(flowId: String): DataResult<Boolean>
    /**
     * A soft delete keeps the row reachable through getPendingDeleteFacetFlows, scoped by
     * business, whereas deleteFacetFlow offers no such route.
     */
    suspend fun softDeleteFacetFlow(flowId: String): DataResult<Boolean>
    suspend fun getPendingDeleteFacetFlows(businessId: String): DataResult<List<FacetFlowDomain>>
    suspend fun getUnsyncedFacetFlows(businessId: String): DataResult<List<FacetFlowDomain>>
    suspend fun markFacetFlowSynced(flowId: String): DataResult<Boolean>
    /**
     * Success and failure are reported one flowId per call, not in batches, and error is a
     * free-form message recorded against that id.
     */
    suspend fun markFacetFlowSyncFailed(flowId: String, error: String): DataResult<Boolean>
    
    // Category operations
    suspend fun insertCategory(category: FacetFlowCategoryDomain): DataResult<Boolean>
    suspend fun insertCategoryUnsynced(category: FacetFlowCategoryDomain): DataResult<Boolean>
    suspend fun getCategoryById(categoryId: String): DataResult<FacetFlowCategoryDomain?>
    /**
     * Categories can be fetched in two scopes: those of one flow, or those tied to a business.
     */
    suspend fun getCategoriesByFlowId(flowId: String): DataResult<List<FacetFlowCategoryDomain>>
    suspend fun getCategoriesByBusinessId(businessId: String): DataResult<List<FacetFlowCategoryDomain>>
    /**
     * This takes no businessId, so nothing in the signature scopes root categories to one
     * business. getChildCategories then goes down from a given parent, one parent id per call.
     */
    suspend fun getRootCategories(): DataResult<List<FacetFlowCategoryDomain>>
    suspend fun getChildCategories(parentCategoryId: String): DataResult<List<FacetFlowCategoryDomain>>
    suspend fun deleteCategory(categoryId: String): DataResult<Boolean>
    suspend fun softDeleteCategory(categoryId: String): DataResult<Boolean>
    suspend fun getPendingDeleteCategories(businessId: String): DataResult<List<FacetFlowCategoryDomain>>
    suspend fun getUnsyncedCategories(businessId: String): DataResult<List<FacetFlowCategoryDomain>>
    suspend fun markCategorySynced(categoryId: String): DataResult<Boolean>
    /**
     * This mirrors markFacetFlowSyncFailed: it takes one category id per call and records a
     * free-form error text.
     */
    suspend fun markCategorySyncFailed(categoryId: String, error: String): DataResult<Boolean>
    
    // Observe methods
    fun observeFacetFlow(flowId: String): Flow<FacetFlowDomain?>
    /**
     * The observe methods are plain functions that return Flows. observeFacetFlow can emit null
     * for an unknown id, while the list Flows emit lists that may be empty.
     */
    fun observeFacetFlowsByBusinessId(businessId: String): Flow<List<FacetFlowDomain>>
    fun observeCategoriesByFlowId(flowId: String): Flow<List<FacetFlowCategoryDomain>>

    /**
     * Move records from [fromCategoryIds] to [toCategoryId]. Returns true on
     * success.
     */
    suspend fun moveCategoryRecords(
        fromCategoryIds: List<String>,
        toCategoryId: String
    ): DataResult<Boolean>

    /**
     * Bulk-insert categories sourced from Supabase as synced rows.
     */
    suspend fun insertCategoriesFromRemote(categories: List<FacetFlowCategoryDomain>): DataResult<Boolean>

    /**
     * Reconcile the local category set of [businessId] against the cloud:
     * local categories whose ids are no longer present in [remoteIds] are
     * removed. Returns the number of categories pruned.
     */
    suspend fun pruneCategoriesMissingRemotely(
        businessId: String,
        remoteIds: Set<String>,
    ): DataResult<Int>
}
