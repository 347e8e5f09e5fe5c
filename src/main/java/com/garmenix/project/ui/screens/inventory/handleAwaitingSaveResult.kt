/*
 * Reacts to a pending save by clearing the flag and navigating back on success, or only clearing
 * it on error so the screen stays open.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.inventory.product.ProductUiState

internal suspend fun handleAwaitingSaveResult(
    navigator: Navigator,
    awaitingSave: MutableState<Boolean>,
    productState: State<ProductUiState>
) {
    if (!awaitingSave.value) return
    when{
        productState.value.dismissAfterSave -> {
            awaitingSave.value = false
            navigator.pop()
        }
        // dismissAfterSave is checked first, so it wins even when an error is also set.
        productState.value.error != null -> {
            awaitingSave.value = false
        }
    }
}
