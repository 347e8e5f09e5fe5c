/*
 * Declares one string constant, private to this file, whose value is the category sync pusher's
 * name.
 */
package com.garmenix.project.data.sync.push

private const val TAG = "CategorySyncPusher"
