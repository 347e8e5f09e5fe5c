/*
 * Sets the minimum gap between unforced device session reports: 30 seconds.
 */
@file:JvmName("DeviceSessionReporterKt")

package com.garmenix.project.ui.screens.authentication

internal const val DEVICE_REPORT_THROTTLE_MS = 30_000L
