/*
 * Shows a fixed snackbar message telling the user the export failed and to retry.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.material3.SnackbarHostState

internal suspend fun showExportFailedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Couldn't export. Try again.")
}
