/*
 * Compares the current product and category error messages with the pair recorded on the previous
 * call, and raises the dialog flag when that pair has changed and holds at least one non-null
 * error. It only ever sets the flag to true; closing the dialog is left to the caller.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.inventory.product.ProductUiState

// Opens the error dialog only when the pair of errors differs from the last one seen.
fun catalogErrorTracking(
    productState: State<ProductUiState>,
    catalogState: State<CatalogUiState>,
    lastSeenError: MutableState<Pair<String?, String?>>,
    showErrorDialog: MutableState<Boolean>
) {
    val productError = productState.value.error
    val categoryError = catalogState.value.error
    val currentErrors = productError to categoryError
    if (currentErrors != lastSeenError.value) {
        val hasNewError =
            productError != null || categoryError != null
        if (hasNewError) {
            showErrorDialog.value = true
        }
    }
    // The baseline is stored on every call. If both errors clear to (null, null) and the same
    // message later comes back, the pair differs again and the dialog reopens.
    lastSeenError.value = currentErrors
}
