/*
 * Records through the onboarding manager that the biometric setup prompt has been asked.
 */
package com.garmenix.project.ui.screens.composables.navigation

import com.garmenix.project.domain.preference.OnboardingPreferenceManager

private suspend fun markBiometricSetupPromptHandledFor15(onboardingManager: OnboardingPreferenceManager) {
    onboardingManager.markBiometricSetupAsked()
}
