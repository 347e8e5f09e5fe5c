/*
 * Makes the same createTopLevelCategory call as CreateTopLevelCategoryNormalized with the same
 * kind of inputs, and invoking it again resends the identical request.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain

class CreateTopLevelCategoryRetry(
    private val screenModel: FacetFlowScreenModel,
    private val normalizedCategory: FacetFlowCategoryDomain,
    private val businessId: String
) {
    suspend operator fun invoke() {
        screenModel.createTopLevelCategory(
            category = normalizedCategory,
            businessId = businessId
        )
    }
}
