package com.garmenix.project.ui.screens.inventory.facet

class DeleteFacetFlowAction(
    private val model: FacetFlowScreenModel,
    private val flowId: String,
    private val businessId: String
) {
    suspend operator fun invoke() {
        // Ids are fixed at construction, so each instance deletes only that one flow.
        model.deleteFacetFlow(flowId, businessId)
    }
}
