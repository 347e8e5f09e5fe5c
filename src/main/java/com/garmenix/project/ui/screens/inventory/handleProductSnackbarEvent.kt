/*
 * Shows the snackbar event held in the product state, then has the screen model consume it so the
 * same message is not shown again.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductEvent
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState

internal suspend fun handleProductSnackbarEvent(
    snackbarHostState: SnackbarHostState,
    productScreenModel: ProductScreenModel,
    productState: State<ProductUiState>
) {
    when (val event = productState.value.event) {
        is ProductEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(
                message = event.message,
                duration = SnackbarDuration.Short
            )
            // This runs only after showSnackbar returns, since showSnackbar suspends until the
            // snackbar is dismissed or times out. Other event types are left unconsumed.
            productScreenModel.onAction(ProductAction.ConsumeEvent)
        }
        else -> {}
    }
}
