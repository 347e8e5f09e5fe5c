/*
 * Camera capture is unavailable on this platform.
 */
package com.garmenix.project.ui.screens.composables.common.camera

import androidx.compose.runtime.Composable

/**
 * Returns null, so onCaptured never fires.
 */
@Composable
fun rememberCameraCapture(
    onCaptured: (ByteArray) -> Unit,
): (() -> Unit)? = null
