package com.garmenix.project.ui.screens.productinsights

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState

/**
 * Starts insights only once we know which business is active.
 */
internal suspend fun startProductInsights(
  businessState: State<BusinessUiState>,
  screenModel: ProductInsightsScreenModel,
) {
  // With no business id yet nothing starts; a later call carrying an id will start it.
  businessState.value.businessId?.let { id ->
    screenModel.onAction(ProductInsightsAction.Start(id))
  }
}
