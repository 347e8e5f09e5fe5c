package com.garmenix.project.data.sync.delta

/**
 * Log tag for this file; private, so invisible outside it.
 */
private const val TAG = "SyncCursorTracker"
