/*
 * Reports the export outcome in a snackbar; a null file means saving was cancelled.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.material3.SnackbarHostState
import io.github.vinceglb.filekit.core.PlatformFile

internal suspend fun movementsExportResult(snackbarHostState: SnackbarHostState, saved: PlatformFile?) {
    snackbarHostState.showSnackbar(if (saved != null) "Export saved" else "Export was cancelled")
}
