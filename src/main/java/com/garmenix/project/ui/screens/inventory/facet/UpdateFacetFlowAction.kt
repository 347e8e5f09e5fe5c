/*
 * Invoking this suspend object passes the stored flow to the model's update without changing it.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain

class UpdateFacetFlowAction(
    private val model: FacetFlowScreenModel,
    private val normalizedFlow: FacetFlowDomain
) {
    suspend operator fun invoke() {
        model.updateFacetFlow(normalizedFlow)
    }
}
