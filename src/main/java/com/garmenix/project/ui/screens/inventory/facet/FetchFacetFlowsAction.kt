/*
 * Wraps a fetch of the facet flows for one business as a suspend callable object.
 */
package com.garmenix.project.ui.screens.inventory.facet

class FetchFacetFlowsAction(
    private val model: FacetFlowScreenModel,
    private val businessId: String
) {
    suspend operator fun invoke() {
        model.fetchFacetFlows(businessId)
    }
}
