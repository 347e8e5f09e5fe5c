/*
 * Lets a sensitive write proceed only while connected; otherwise reports a named error and returns
 * false.
 */
package com.garmenix.project.ui.utils

import com.garmenix.project.data.NetworkMonitor

fun requireOnlineForSensitiveWrite(
    networkMonitor: NetworkMonitor,
    operationName: String,
    handleError: (String) -> Unit,
): Boolean {
    // Checks connectivity once at call time, without waiting or retrying.
    if (networkMonitor.isConnected.value) return true

    handleError("$operationName requires an internet connection")
    return false
}
