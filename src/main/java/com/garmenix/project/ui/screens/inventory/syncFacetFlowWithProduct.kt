/*
 * Keeps the facet flow selection in line with the product's stored category until the user picks
 * one. resolveCategorySelection maps the category id and current facet state to one of three
 * outcomes: clear the flow, wait, or select a flow along with its hierarchy. Wait sends no action,
 * so a later call is needed to apply the category once it can be resolved.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.utils.CategorySelectionResolution
import com.garmenix.project.ui.screens.inventory.utils.resolveCategorySelection

internal suspend fun syncFacetFlowWithProduct(
    product: ProductDomain?,
    facetFlowScreenModel: FacetFlowScreenModel,
    hasUserEditedCategory: MutableState<Boolean>,
    facetFlowState: State<FacetFlowUiState>
) {
    // A category chosen by the user is never overridden by the product's stored one
    if (hasUserEditedCategory.value) return
    // A null product passes a null category id to the resolver.
    val resolution = resolveCategorySelection(product?.categoryId, facetFlowState.value)
    when (val r = resolution) {
        is CategorySelectionResolution.ClearFlow -> {
            facetFlowScreenModel.onAction(FacetFlowAction.ClearFlow)
        }
        is CategorySelectionResolution.Wait -> Unit
        is CategorySelectionResolution.SelectHierarchy -> {
            facetFlowScreenModel.onAction(FacetFlowAction.SelectFlow(r.flow))
            facetFlowScreenModel.onAction(FacetFlowAction.OnHierarchyChanged(r.hierarchy))
        }
    }
}
