/*
 * Starts the stock tracker for the current business, and does nothing when the business state has
 * no id yet.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState

internal suspend fun startStockTracker(
    businessState: State<BusinessUiState>,
    screenModel: StockTrackerScreenModel,
) {
    val businessId = businessState.value.businessId ?: return
    screenModel.onAction(StockTrackerAction.Start(businessId))
}
