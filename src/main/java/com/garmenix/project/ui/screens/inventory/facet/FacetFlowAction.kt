/*
 * Lists the actions the facet flow screen can send, as a sealed interface under UiAction, so a
 * `when` over FacetFlowAction must cover every case. Data classes carry the ids and domain models
 * an action needs, and data objects stand for actions with no payload.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.ui.utils.UiAction

sealed interface FacetFlowAction : UiAction {
    data class FetchFacetFlows(val businessId: String) : FacetFlowAction
    data class CreateFacetFlow(val flow: FacetFlowDomain) : FacetFlowAction
    data class UpdateFacetFlow(val flow: FacetFlowDomain) : FacetFlowAction
    data class DeleteFacetFlow(val flowId: String, val businessId: String) : FacetFlowAction
    data class SelectFlow(val flow: FacetFlowDomain) : FacetFlowAction
    data object ClearFlow : FacetFlowAction

    // Carries the full category hierarchy
    data class OnHierarchyChanged(val categoryHierarchy: List<FacetFlowCategoryDomain>) :
        FacetFlowAction

    // Category operations
    data class FetchFlowCategories(val flowId: String, val businessId: String) : FacetFlowAction
    data class CreateCategory(
        val category: FacetFlowCategoryDomain,
        val businessId: String
    ) : FacetFlowAction
    /**
     * Has the same fields as CreateCategory, so only the action's type tells a handler which of
     * the two cases was sent.
     */
    data class CreateTopLevelCategory(
        val category: FacetFlowCategoryDomain,
        val businessId: String
    ) : FacetFlowAction
    data class UpdateCategory(
        val category: FacetFlowCategoryDomain,
        val businessId: String
    ) : FacetFlowAction
    /**
     * deleteChildren defaults to false, so a caller that leaves it out sends false.
     */
    data class DeleteCategory(
        val categoryId: String,
        val flowId: String,
        val businessId: String,
        val deleteChildren: Boolean = false,
    ) : FacetFlowAction

    /**
     * Has no payload, so every use refers to the same single instance.
     */
    data object DismissError : FacetFlowAction
    data object ConsumeEvent : FacetFlowAction
}
