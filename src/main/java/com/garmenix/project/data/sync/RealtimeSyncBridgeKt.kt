/*
 * Declares timing constants: a one-second batch window, and resubscribe delays bounded between two
 * and sixty seconds.
 */
@file:JvmName("RealtimeSyncBridgeKt")

package com.garmenix.project.data.sync

import kotlin.time.Duration.Companion.seconds

private const val TAG = "RealtimeSyncBridge"

private const val CHANGE_BATCH_WINDOW_MS = 1000L

internal val RESUBSCRIBE_BASE_DELAY = 2.seconds

internal val RESUBSCRIBE_MAX_DELAY = 60.seconds
