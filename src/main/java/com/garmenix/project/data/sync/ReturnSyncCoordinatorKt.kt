/*
 * Holds only a private log tag for this file's code.
 */
package com.garmenix.project.data.sync

private const val TAG = "ReturnSyncCoordinator"
