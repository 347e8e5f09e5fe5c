/*
 * Wraps a CatalogScreenModel as a function value that takes a list of FacetFlowCategoryDomain as
 * the category path and passes it to setCategoryPath.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel

private class CategoryPathHandler(
    private val model: CatalogScreenModel,
) : (List<FacetFlowCategoryDomain>) -> Unit {
    override fun invoke(path: List<FacetFlowCategoryDomain>) {
        model.setCategoryPath(path)
    }
}
