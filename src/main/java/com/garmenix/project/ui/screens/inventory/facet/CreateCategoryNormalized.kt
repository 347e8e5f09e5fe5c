/*
 * Holds a category and business id and, when invoked, passes them unchanged to the screen model's
 * createCategory.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain

class CreateCategoryNormalized(
    private val screenModel: FacetFlowScreenModel,
    private val normalizedCategory: FacetFlowCategoryDomain,
    private val businessId: String
) {
    /**
     * Each invocation repeats the same creation request, since the held values never change.
     */
    suspend operator fun invoke() {
        screenModel.createCategory(
            category = normalizedCategory,
            businessId = businessId
        )
    }
}
