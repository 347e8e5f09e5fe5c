package com.garmenix.project.data.sync.push

/**
 * File-private tag; ChunkResults.kt cannot see it and writes its own prefix.
 */
private const val TAG = "OrderSyncPusher"
