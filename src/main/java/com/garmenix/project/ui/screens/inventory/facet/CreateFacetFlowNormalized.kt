/*
 * Sends a held flow to the screen model's createFacetFlow without altering it, and each invocation
 * repeats the same request.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain

class CreateFacetFlowNormalized(
    private val screenModel: FacetFlowScreenModel,
    private val normalizedFlow: FacetFlowDomain
) {
    suspend operator fun invoke() {
        screenModel.createFacetFlow(normalizedFlow)
    }
}
