package com.garmenix.project.data.sync.push

/**
 * File-private, so each pusher file can declare its own TAG.
 */
private const val TAG = "TeamSyncPusher"
