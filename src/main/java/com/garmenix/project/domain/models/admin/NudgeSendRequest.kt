/*
 * Holds one nudge to send: its title, body and destination, plus an optional segment or list of
 * business ids.
 */
package com.garmenix.project.domain.models.admin

import com.garmenix.project.domain.models.notifications.NudgeDestination

/**
 * Both targets default to null, kind defaults to "custom", and overrideCap and dryRun default to
 * false.
 */
data class NudgeSendRequest(
    val segment: String? = null,
    val businessIds: List<String>? = null,
    val title: String,
    val body: String,
    val destination: NudgeDestination,
    val kind: String = "custom",
    val overrideCap: Boolean = false,
    val dryRun: Boolean = false,
)
