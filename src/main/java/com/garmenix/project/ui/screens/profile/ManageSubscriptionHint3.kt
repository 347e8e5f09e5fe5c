/*
 * Suspends until a snackbar pointing the user to the store for subscription changes closes.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.material3.SnackbarHostState

private suspend fun showManageSubscriptionHint(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Manage your subscription from the App Store or Play Store")
}
