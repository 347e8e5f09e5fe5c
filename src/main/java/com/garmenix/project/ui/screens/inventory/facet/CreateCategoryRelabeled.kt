/*
 * Creates a category whose name is first run through the screen model's label normalization.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain

class CreateCategoryRelabeled(
    private val screenModel: FacetFlowScreenModel,
    private val category: FacetFlowCategoryDomain,
    private val businessId: String
) {
    suspend operator fun invoke() {
        // copy leaves the held category as it is and replaces only categoryName in the object that
        // is sent.
        screenModel.createCategory(
            category = category.copy(categoryName = screenModel.normalizeLabel(category.categoryName)),
            businessId = businessId
        )
    }
}
