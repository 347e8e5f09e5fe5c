package com.garmenix.project.data.sync.push

/**
 * This is private to the file, and PushRestockRequest.kt repeats the same tag literally.
 */
private const val TAG = "SupplySyncPusher"
