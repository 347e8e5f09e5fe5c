package com.garmenix.project.ui.screens.composables.navigation

import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.ui.screens.authentication.BiometricUnlockEnabler

/**
 * If enable() throws or the coroutine is cancelled first, the setup is not marked as asked.
 */
internal suspend fun runBiometricSetupPrompt(
	biometricUnlockEnabler: BiometricUnlockEnabler,
	onboardingManager: OnboardingPreferenceManager
) {
	// The setup is marked as asked whatever the enable flow returned.
	biometricUnlockEnabler.enable()
	onboardingManager.markBiometricSetupAsked()
}
