/*
 * Asks the accounts screen to start observing money in hand for the current business and user.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import com.garmenix.project.ui.screens.accounts.AccountsAction
import com.garmenix.project.ui.screens.business.BusinessUiState

private fun observeMoneyInHand(
    businessState: BusinessUiState,
    onAction: (AccountsAction) -> Unit,
    userId: String
) {
    // Without a business id, no action is dispatched.
    businessState.businessId?.let { businessId ->
        onAction(
            AccountsAction.ObserveMoneyInHand(
                businessId,
                userId
            )
        )
    }
}
