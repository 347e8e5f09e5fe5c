/*
 * On invoke, copies the flow with its name passed through the model's normalizeLabel and sends
 * that copy to the model's update.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain

class UpdateNormalizedFacetFlowAction(
    private val model: FacetFlowScreenModel,
    private val flow: FacetFlowDomain
) {
    suspend operator fun invoke() {
        model.updateFacetFlow(
            flow.copy(
                name = model.normalizeLabel(
                    flow.name
                )
            )
        )
    }
}
