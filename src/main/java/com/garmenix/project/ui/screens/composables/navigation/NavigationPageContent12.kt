/*
 * Decides whether to raise the biometric setup prompt. It is raised only when a user is active,
 * the device has or can enroll biometrics, biometrics are still off in the auth settings, and the
 * onboarding preferences show no earlier ask.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.user.UserUiState

private suspend fun evaluateOnboardingFor12(
    userState: State<UserUiState>,
    deviceHasBiometrics: Boolean,
    deviceCanEnrollBiometrics: Boolean,
    authenticationScreenModel: AuthenticationScreenModel,
    onboardingManager: OnboardingPreferenceManager,
    showBiometricSetupPrompt: MutableState<Boolean>,
) {
    val hasSession = userState.value.currentActiveUser != null
    // Without a current user the function returns before touching the prompt flag.
    if (!hasSession) return
    if (deviceHasBiometrics || deviceCanEnrollBiometrics) {
        if (!authenticationScreenModel.state.value.authSettings.biometricEnabled &&
            !onboardingManager.hasAskedBiometricSetup()
        ) {
            // The flag is only ever set to true here, never reset.
            showBiometricSetupPrompt.value = true
        }
    }
}
