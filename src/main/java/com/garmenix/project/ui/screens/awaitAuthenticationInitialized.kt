package com.garmenix.project.ui.screens

import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import kotlinx.coroutines.flow.first

/**
 * Suspends until the [AuthenticationScreenModel] state is no longer in the
 * [AuthenticationUiState.isInitializing] phase, and returns that state.
 */
private suspend fun awaitAuthenticationInitialized(
    authScreenModel: AuthenticationScreenModel,
): AuthenticationUiState {
    // Collection stops at the first match; if the flow ends without one, first throws
    // NoSuchElementException.
    return authScreenModel.state.first { !it.isInitializing }
}
