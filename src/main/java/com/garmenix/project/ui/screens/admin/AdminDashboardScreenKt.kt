package com.garmenix.project.ui.screens.admin

import androidx.compose.ui.unit.dp

// Width breakpoint for the desktop layout.
internal val DESKTOP_WIDTH_THRESHOLD = 1000.dp

// Auto-refresh interval in milliseconds.
private const val AUTO_REFRESH_INTERVAL_MS = 60_000L
