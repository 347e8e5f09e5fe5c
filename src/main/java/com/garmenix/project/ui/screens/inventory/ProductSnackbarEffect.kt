/*
 * Reads the product state once and, when its event is ShowSnackbar, suspends while a short
 * snackbar shows the message before sending ConsumeEvent to the screen model.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductEvent
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState

// Shows a pending snackbar event, then marks it as consumed.
internal suspend fun productSnackbarEffect(
  snackbarHostState: SnackbarHostState,
  productScreenModel: ProductScreenModel,
  productState: State<ProductUiState>,
): Unit {
  val state: ProductUiState = productState.value
  // Through the else branch, any other event, null included, is neither shown nor followed by
  // ConsumeEvent.
  when(val e = state.event) {
    is ProductEvent.ShowSnackbar -> {
      snackbarHostState.showSnackbar(message = e.message,
          duration = SnackbarDuration.Short)
      // Runs only after showSnackbar returns; cancellation during display skips it.
      productScreenModel.onAction(ProductAction.ConsumeEvent)
    }
    else -> Unit
  }
}
