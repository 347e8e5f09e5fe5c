/*
 * Shows a snackbar that names the given code, and suspends until that snackbar is dismissed or
 * times out.
 */
package com.garmenix.project.ui.screens.profile.referral

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCodeCopiedSnackbar(
    snackbarHostState: SnackbarHostState,
    code: String,
) {
    snackbarHostState.showSnackbar("Code $code copied")
}
