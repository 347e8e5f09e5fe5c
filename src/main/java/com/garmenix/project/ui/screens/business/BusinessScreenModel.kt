package com.garmenix.project.ui.screens.business

private const val TAG = "BusinessScreenModel"

// ── Reconnect backoff schedule ─────────────────────────────────────
internal val RECONNECT_BACKOFF_MS = listOf(5_000L, 10_000L, 20_000L, 40_000L, 60_000L)
