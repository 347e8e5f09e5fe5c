/*
 * Passes the held category and business id to the screen model's createCategory, the same call the
 * other category actions use, rather than createTopLevelCategory.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain

class CreateTopLevelCategoryInFlow(
    private val screenModel: FacetFlowScreenModel,
    private val categoryInFlow: FacetFlowCategoryDomain,
    private val businessId: String
) {
    suspend operator fun invoke() {
        screenModel.createCategory(category = categoryInFlow, businessId = businessId)
    }
}
