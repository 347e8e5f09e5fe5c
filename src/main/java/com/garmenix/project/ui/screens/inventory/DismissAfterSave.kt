/*
 * Closes the screen only when the local pending flag is set and the product or expense state
 * reports dismissAfterSave. In any other case it returns without doing anything.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.expense.ExpenseUiState
import com.garmenix.project.ui.screens.inventory.product.ProductUiState

// Pops the screen once a save that asked for dismissal has been reported by either state.
internal suspend fun dismissAfterSave(
    navigator: Navigator,
    pendingDismissAfterSave: MutableState<Boolean>,
    productState: State<ProductUiState>,
    expenseState: State<ExpenseUiState>
) {
    val pending = pendingDismissAfterSave.value
    if (!pending) return
    val savedSuccessfully = productState.value.dismissAfterSave ||
        expenseState.value.dismissAfterSave
    if (!savedSuccessfully) return
    // The flag is cleared before popping so that a later call cannot pop a second time while the
    // state flag is still true.
    pendingDismissAfterSave.value = false
    navigator.pop()
}
