/*
 * Polls the stored last-activity timestamp each minute and emits once, then completes, when its
 * age reaches the timeout; every collection starts its own loop.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.time.OraClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration.Companion.milliseconds

class SessionTimeoutMonitorImpl(
    private val preferenceRepository: PreferenceRepository,
) : SessionTimeoutMonitor {
    // Checks once a minute and emits a single value once the last activity is older than the timeout.
    override fun watch(sessionTimeoutMinutes: Int): Flow<Unit> = flow {
        // Long multiplication avoids Int overflow; 15 minutes gives 900000 ms.
        val timeoutMs = sessionTimeoutMinutes * 60_000L
        while (true) {
            delay(60_000L.milliseconds)
            val raw = preferenceRepository.readLastActiveTimestamp().firstOrNull()
            // A missing or non-numeric value skips to the next minute's check.
            val lastMs = raw?.toLongOrNull() ?: continue
            // A stored timestamp later than now gives a negative elapsed value, which never meets
            // the timeout.
            val elapsed = OraClock.now().toEpochMilliseconds() - lastMs
            if (elapsed >= timeoutMs) {
                emit(Unit)
                return@flow
            }
        }
    }
}
