/*
 * Marks biometric setup as asked by passing the call straight to the onboarding preference
 * manager, suspending until it returns.
 */
package com.garmenix.project.ui.screens.composables.navigation

import com.garmenix.project.domain.preference.OnboardingPreferenceManager

private suspend fun markBiometricSetupAsked(onboardingManager: OnboardingPreferenceManager) {
    onboardingManager.markBiometricSetupAsked()
}
