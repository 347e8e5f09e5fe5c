/*
 * Suspends while a snackbar tells the user to manage their subscription through the store.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.material3.SnackbarHostState

private suspend fun showManageSubscriptionHint(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Manage your subscription from the App Store or Play Store")
}
