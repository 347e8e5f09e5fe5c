/*
 * Carries flow and product filter options, the current selections and the callbacks for a filter
 * menu; every default is empty or a no-op.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

data class AccountsFilterMenuUi(
    val flows: List<FilterOption> = emptyList(),
    val selectedFlowId: String? = null,
    val products: List<FilterOption> = emptyList(),
    val selectedProductId: String? = null,
    val onFlowSelected: (String?) -> Unit = {},
    val onProductSelected: (String?) -> Unit = {},
    val onReset: () -> Unit = {}
)
