/*
 * Asks the business model to restore its saved selection for the signed-in user. Nothing happens
 * unless the user is logged in and has a non-empty id.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel

internal suspend fun initializeBusinessFromPreferencesEffect(
    businessScreenModel: BusinessScreenModel,
    authStateDelegate: State<AuthenticationUiState>,
) {
    val signedInUserId = authStateDelegate.value.currentUserId

    // Only initialize if user is authenticated
    if (authStateDelegate.value.isLoggedIn && !signedInUserId.isNullOrEmpty()) {
        businessScreenModel.onAction(
            BusinessAction.InitializeFromPreferences(signedInUserId),
        )
    }
}
