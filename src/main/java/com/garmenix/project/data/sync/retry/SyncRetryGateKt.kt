/*
 * Holds the log tag used in the retry gate's log messages.
 */
package com.garmenix.project.data.sync.retry

internal const val TAG = "SyncRetryGate"
