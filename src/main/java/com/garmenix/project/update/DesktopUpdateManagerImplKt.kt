/*
 * Holds a file-private log tag and a 30,000 ms timeout.
 */
package com.garmenix.project.update

private const val TAG = "DesktopUpdateManager"

private const val PRE_INSTALL_PUSH_TIMEOUT_MS = 30_000L
