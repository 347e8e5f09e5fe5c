package com.garmenix.project.ui.screens

import kotlinx.coroutines.delay

/**
 * Minimum time the splash screen should be visible before navigating away.
 */
private const val MIN_SPLASH_DELAY_MS = 1_200L

/**
 * Waits 1.2 seconds; cancelling the calling coroutine ends the wait early with
 * CancellationException.
 */
internal suspend fun minSplashDelay() {
    delay(MIN_SPLASH_DELAY_MS)
}
