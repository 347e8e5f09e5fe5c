package com.garmenix.project.data.sync

/**
 * Private const, so this tag is visible only in this file.
 */
private const val ENGINE_TAG = "SyncPullCoordinator"
