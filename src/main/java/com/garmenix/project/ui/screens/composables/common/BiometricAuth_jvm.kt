package com.garmenix.project.ui.screens.composables.common

import androidx.compose.runtime.Composable

@Composable
actual fun rememberBiometricPrompt(
    onSuccess: () -> Unit,
    onError: (String) -> Unit
): () -> Unit {
    // Stub no desktop: falha silenciosa
    return {}
}

/**
 * Always false on this platform.
 */
@Composable
actual fun isBiometricAvailable(): Boolean = false

@Composable
actual fun isBiometricEnrollable(): Boolean = false

@Composable
actual fun rememberBiometricEnrollmentLauncher(onResult: () -> Unit): () -> Unit {
    // The launcher does nothing, so onResult is never invoked.
    return {}
}
