/*
 * Logs one error line that combines the business, order and accounts error messages when the
 * accounts error screen is shown.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import com.garmenix.project.Logger
import com.garmenix.project.ui.screens.accounts.AccountsUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.orders.OrderUiState

internal fun logAccountsErrorScreenShown(
    businessState: BusinessUiState,
    orderState: OrderUiState,
    accountsState: AccountsUiState
) {
    // A null error shows up as the literal text null in the message.
    Logger.logError(
        "Accounts error screen shown: business=${businessState.errorMessage} orders=${orderState.error} accounts=${accountsState.error}"
    )
}
