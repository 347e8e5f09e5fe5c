/*
 * Lists the inputs an admin nudge screen can report as a UiAction: a Prepare carrying target
 * business ids, then template, title, body and destination edits, a send, and an event consume.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.domain.models.notifications.NudgeDestination
import com.garmenix.project.ui.utils.UiAction

sealed interface AdminNudgeAction : UiAction {
    /**
     * Both keys are nullable, so a Prepare may carry only the business ids.
     */
    data class Prepare(
        val businessIds: Set<String>,
        val segmentKey: String?,
        val templateKey: String?,
    ) : AdminNudgeAction

    data class SelectTemplate(val templateKey: String) : AdminNudgeAction
    data class UpdateTitle(val title: String) : AdminNudgeAction
    data class UpdateBody(val body: String) : AdminNudgeAction
    data class SelectDestination(val destination: NudgeDestination) : AdminNudgeAction
    data object Send : AdminNudgeAction
    data object ConsumeEvent : AdminNudgeAction
}
