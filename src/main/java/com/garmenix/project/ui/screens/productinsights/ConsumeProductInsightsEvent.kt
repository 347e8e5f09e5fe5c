/*
 * Shows the pending snackbar event from the UI state, then asks the screen model to consume it.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

/**
 * Shows and acknowledges a pending transient event.
 */
internal suspend fun consumeProductInsightsEvent(
  snackbarHostState: SnackbarHostState,
  screenModel: ProductInsightsScreenModel,
  stateDelegate: State<ProductInsightsUiState>,
) {
  val event = stateDelegate.value.event ?: return
  when (event) {
    is ProductInsightsEvent.ShowSnackbar -> {
      snackbarHostState.showSnackbar(event.message)
      // Runs only after showSnackbar resumes, so the event stays pending while shown.
      screenModel.onAction(ProductInsightsAction.ConsumeEvent)
    }
  }
}
