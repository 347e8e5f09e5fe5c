package com.garmenix.project.ui.screens.profile.devices

/**
 * In milliseconds, so 400 is 0.4 seconds.
 */
private const val LIVE_RELOAD_DEBOUNCE_MS = 400L
