/*
 * Shows a short snackbar telling the user whether an export produced a saved file.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import io.github.vinceglb.filekit.core.PlatformFile

internal suspend fun showExportResult(
    snackBarHostState: SnackbarHostState,
    savedFile: PlatformFile?
) {
    // A null file is reported as cancelled, and any non-null file as saved.
    val message = if (savedFile != null) {
        "Export saved successfully"
    } else {
        "Export was cancelled"
    }

    // Suspends until the snackbar is dismissed or times out.
    snackBarHostState.showSnackbar(
        message = message,
        duration = SnackbarDuration.Short
    )
}
