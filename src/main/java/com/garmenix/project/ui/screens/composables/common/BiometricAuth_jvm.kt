/*
 * Gives desktop builds biometric functions that report no biometric support and hand back lambdas
 * that do nothing.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.runtime.Composable

@Composable
fun rememberBiometricPrompt(
    onSuccess: () -> Unit,
    onError: (String) -> Unit
): () -> Unit {
    // Stub no desktop: falha silenciosa
    return {}
}

@Composable
fun isBiometricAvailable(): Boolean = false

@Composable
fun isBiometricEnrollable(): Boolean = false

/**
 * onResult is never called, since the returned launcher is empty.
 */
@Composable
fun rememberBiometricEnrollmentLauncher(onResult: () -> Unit): () -> Unit {
    return {}
}
