@file:JvmName("SignedInReporterKt")

package com.garmenix.project.ui.screens.authentication

// Minimum interval between two last-seen heartbeats.
internal const val LAST_SEEN_HEARTBEAT_THROTTLE_MS = 15 * 60 * 1000L // 15 minutes
