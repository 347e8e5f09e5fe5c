package com.garmenix.project.ui.screens.productinsights

import androidx.compose.material3.SnackbarHostState

/**
 * Tells the user that the export failed.
 */
internal suspend fun showExportFailedSnackbar(
  snackbarHostState: SnackbarHostState,
) {
  // Suspends until this snackbar is dismissed, so the caller resumes only afterwards.
  snackbarHostState.showSnackbar("Couldn't export. Try again.")
}
