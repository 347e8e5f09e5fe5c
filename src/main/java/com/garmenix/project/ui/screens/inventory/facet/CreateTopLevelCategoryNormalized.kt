/*
 * Passes a held category and business id to the screen model's createTopLevelCategory. The
 * category is sent as given, and no relabeling happens here.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain

class CreateTopLevelCategoryNormalized(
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
