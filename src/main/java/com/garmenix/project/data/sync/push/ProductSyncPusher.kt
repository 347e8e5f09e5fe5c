package com.garmenix.project.data.sync.push

/**
 * This is file-private, so it does not clash with the TAG in RemoteCatalogIds.kt.
 */
private const val TAG = "ProductSyncPusher"
