/*
 * Shows a fixed snackbar that points the user to Share when WhatsApp fails to open, and suspends
 * until it is dismissed.
 */
package com.garmenix.project.ui.screens.profile.referral

import androidx.compose.material3.SnackbarHostState

internal suspend fun showWhatsAppFailedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Couldn't open WhatsApp. Use Share instead.")
}
