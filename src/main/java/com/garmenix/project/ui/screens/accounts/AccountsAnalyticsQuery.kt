/*
 * Bundles a resolved period with optional facet-flow and product filters for accounts analytics.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.utils.ResolvedPeriod

data class AccountsAnalyticsQuery(
    val period: ResolvedPeriod,
    val selectedFacetFlowId: String? = null,
    val selectedProductId: String? = null,
)
