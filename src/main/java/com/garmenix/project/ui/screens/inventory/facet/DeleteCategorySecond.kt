/*
 * Takes the same inputs and makes the same deleteCategory call as DeleteCategoryFirst, forwarding
 * the category, flow and business ids with deleteChildren unchanged.
 */
package com.garmenix.project.ui.screens.inventory.facet

class DeleteCategorySecond(
    private val screenModel: FacetFlowScreenModel,
    private val categoryId: String,
    private val flowId: String,
    private val businessId: String,
    private val deleteChildren: Boolean
) {
    suspend operator fun invoke() {
        screenModel.deleteCategory(
            categoryId = categoryId,
            flowId = flowId,
            businessId = businessId,
            deleteChildren = deleteChildren
        )
    }
}
