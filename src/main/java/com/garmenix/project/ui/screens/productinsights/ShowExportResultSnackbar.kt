package com.garmenix.project.ui.screens.productinsights

import androidx.compose.material3.SnackbarHostState
import io.github.vinceglb.filekit.core.PlatformFile

/**
 * Reports whether the export was saved or the save dialog was cancelled.
 */
internal suspend fun showExportResultSnackbar(
  snackbarHostState: SnackbarHostState,
  saved: PlatformFile?,
) {
  // A null file is reported as cancellation; any non-null file counts as saved.
  val message =
    if (saved != null) {
      "Export saved"
    } else {
      "Export was cancelled"
    }
  snackbarHostState.showSnackbar(message)
}
