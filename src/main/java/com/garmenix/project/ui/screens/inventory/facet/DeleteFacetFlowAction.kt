/*
 * Forwards a flow id and business id to the screen model's deleteFacetFlow each time it is
 * invoked.
 */
package com.garmenix.project.ui.screens.inventory.facet

class DeleteFacetFlowAction(
    private val screenModel: FacetFlowScreenModel,
    private val flowId: String,
    private val businessId: String
) {
    suspend operator fun invoke() {
        screenModel.deleteFacetFlow(flowId = flowId, businessId = businessId)
    }
}
