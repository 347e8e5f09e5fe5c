/*
 * Reports an export's outcome in a snackbar: a non-null file is reported as saved, and null is
 * reported as cancelled.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.material3.SnackbarHostState
import io.github.vinceglb.filekit.core.PlatformFile

internal suspend fun showExportResultSnackbar(
    snackbarHostState: SnackbarHostState,
    saved: PlatformFile?,
) {
    val message = if (saved != null) "Export saved" else "Export was cancelled"
    snackbarHostState.showSnackbar(message = message)
}
