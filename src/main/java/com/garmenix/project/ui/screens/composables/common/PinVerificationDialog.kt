package com.garmenix.project.ui.screens.composables.common

import com.garmenix.project.ui.screens.authentication.BiometricUnlockEnabler

/**
 * Turns on fingerprint unlock via [BiometricUnlockEnabler], then reports the PIN as verified
 * (`true`) through [onVerified].
 */
suspend fun turnOnFingerprintPrompt(
    biometricUnlockEnabler: BiometricUnlockEnabler,
    onVerified: (Boolean) -> Unit,
) {
    biometricUnlockEnabler.enable()
    // onVerified runs only after enable() returns; if enable() throws, it is never called.
    onVerified(true)
}
