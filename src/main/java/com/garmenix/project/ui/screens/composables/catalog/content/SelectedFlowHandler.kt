/*
 * Wraps a CatalogScreenModel as a function value that forwards each chosen FacetFlowDomain to
 * setSelectedFlow.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel

private class SelectedFlowHandler(
    private val model: CatalogScreenModel,
) : (FacetFlowDomain) -> Unit {
    override fun invoke(flow: FacetFlowDomain) {
        model.setSelectedFlow(flow)
    }
}
