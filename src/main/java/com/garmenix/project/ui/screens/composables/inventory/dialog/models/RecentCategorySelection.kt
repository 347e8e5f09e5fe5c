/*
 * Bundles a flow id with its label strings and category objects as one immutable value.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.models

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain

data class RecentCategorySelection(
    val flowId: String,
    val labels: List<String>,
    val categories: List<FacetFlowCategoryDomain>
)
