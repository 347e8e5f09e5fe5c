/*
 * Wraps SnackbarHost so that every message passes through UserFacingSnackbarData before the
 * snackbar slot draws it.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's snackbar host: every message is shown in its user-facing form. */
@Composable
fun OraSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    snackbar: @Composable (SnackbarData) -> Unit = { Snackbar(it) },
) {
    // The wrapping happens for each message shown, so a custom snackbar lambda also receives the
    // wrapped data rather than the raw data.
    SnackbarHost(hostState = hostState, modifier = modifier) { data ->
        snackbar(UserFacingSnackbarData(data))
    }
}
