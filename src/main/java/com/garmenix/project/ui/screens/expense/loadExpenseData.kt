/*
 * Starts loading for one business by sending three actions in order: fetch its expenses, observe
 * money in hand for the user, and fetch its facet flows on a second screen model.
 */
package com.garmenix.project.ui.screens.expense

import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel

internal fun loadExpenseData(
    businessId: String?,
    screenModel: ExpenseScreenModel,
    userId: String,
    facetFlowScreenModel: FacetFlowScreenModel,
) {
    // A null business id returns here, so none of the three actions is sent.
    val resolvedBusinessId = businessId ?: return
    screenModel.onAction(ExpenseAction.FetchExpenses(resolvedBusinessId))
    // A blank user id is passed on as null
    screenModel.onAction(ExpenseAction.ObserveMoneyInHand(resolvedBusinessId, userId.takeIf { it.isNotBlank() }))
    facetFlowScreenModel.onAction(FacetFlowAction.FetchFacetFlows(resolvedBusinessId))
}
