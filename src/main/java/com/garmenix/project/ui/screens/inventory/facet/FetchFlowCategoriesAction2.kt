/*
 * Invoking this suspend callable asks the model to fetch categories for the given flow and
 * business.
 */
package com.garmenix.project.ui.screens.inventory.facet

class FetchFlowCategoriesAction2(
    private val model: FacetFlowScreenModel,
    private val flowId: String,
    private val businessId: String
) {
    suspend operator fun invoke() {
        model.fetchFlowCategories(flowId, businessId)
    }
}
