/*
 * Captures the category, flow and business ids and the deleteChildren flag for one deletion, and
 * forwards them all to the screen model's deleteCategory when invoked.
 */
package com.garmenix.project.ui.screens.inventory.facet

class DeleteCategoryFirst(
    private val screenModel: FacetFlowScreenModel,
    private val categoryId: String,
    private val flowId: String,
    private val businessId: String,
    private val deleteChildren: Boolean
) {
    suspend operator fun invoke() {
        // deleteChildren is passed through as given, so this class makes no choice of its own
        // about child categories.
        screenModel.deleteCategory(
            categoryId = categoryId,
            flowId = flowId,
            businessId = businessId,
            deleteChildren = deleteChildren
        )
    }
}
