/*
 * Declares the admin dashboard's one-time UiEvent effects.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.ui.utils.UiEvent

/** One-time effects of the admin dashboard. */
sealed interface AdminDashboardEvent : UiEvent {
    /**
     * Both keys are nullable, so the composer can open without a segment or template.
     */
    data class OpenNudgeComposer(
        val businessIds: Set<String>,
        val segmentKey: String?,
        val templateKey: String?,
    ) : AdminDashboardEvent
}
