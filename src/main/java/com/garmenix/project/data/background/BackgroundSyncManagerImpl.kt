package com.garmenix.project.data.background

private const val TAG = "BackgroundSyncManager"
/**
 * 3,600,000 ms is 60 minutes; the 30,000 ms cooldown below is 30 seconds.
 */
private const val DEFAULT_SYNC_INTERVAL_MS = 3600000L
private const val FULL_SYNC_COOLDOWN_MS = 30000L
private const val USER_PULL_TO_REFRESH_REASON = "user-pull-to-refresh"
