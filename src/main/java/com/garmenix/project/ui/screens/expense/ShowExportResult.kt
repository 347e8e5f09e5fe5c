/*
 * Reports an export outcome in a snackbar, based only on whether a file came back.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.material3.SnackbarHostState

import io.github.vinceglb.filekit.core.PlatformFile

private suspend fun showExportResult(snackbarHostState: SnackbarHostState, file: PlatformFile?) {
    // A null file is reported as a cancellation.
    val message = if (file != null) {
        "Export saved"
    } else {
        "Export was cancelled"
    }

    snackbarHostState.showSnackbar(message = message)
}
