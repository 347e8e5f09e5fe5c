/*
 * Declares a watcher that returns a Unit flow for a session timeout given in minutes.
 */
package com.garmenix.project.ui.screens.authentication

import kotlinx.coroutines.flow.Flow

interface SessionTimeoutMonitor {
    fun watch(sessionTimeoutMinutes: Int): Flow<Unit>
}
