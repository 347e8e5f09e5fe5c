/*
 * Shows a snackbar with the given message and suspends until that snackbar is dismissed.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.material3.SnackbarHostState

private suspend fun showStatusSnackbar(
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    snackbarHostState.showSnackbar(message = message)
}
