package com.garmenix.project

import androidx.compose.ui.window.FrameWindowScope
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Cancelling the caller during the five-second delay skips the fallback call.
 */
private suspend fun FrameWindowScope.awaitWindowsOpenGlFallback() {
    // Read the render API once the window has been up for a few seconds.
    delay(5.seconds)
    rememberWindowsOpenGlFallback(window.renderApi)
}
