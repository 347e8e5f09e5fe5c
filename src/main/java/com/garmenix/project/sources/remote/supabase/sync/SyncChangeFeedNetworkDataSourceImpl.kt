package com.garmenix.project.sources.remote.supabase.sync

/**
 * Log tag for messages from the realtime change-feed implementation.
 */
private const val TAG = "SyncChangeFeed"
