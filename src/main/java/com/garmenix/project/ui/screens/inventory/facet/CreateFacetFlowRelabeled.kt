/*
 * Creates a facet flow after normalizing its name through the screen model.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain

class CreateFacetFlowRelabeled(
    private val screenModel: FacetFlowScreenModel,
    private val flow: FacetFlowDomain
) {
    suspend operator fun invoke() {
        // Only name is replaced in the copy, so the held flow keeps its original name.
        screenModel.createFacetFlow(
            flow.copy(name = screenModel.normalizeLabel(flow.name))
        )
    }
}
