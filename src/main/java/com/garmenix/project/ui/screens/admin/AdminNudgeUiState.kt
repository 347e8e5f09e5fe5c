/*
 * Holds the whole nudge composer state, which AdminNudgeScreenModel copies on each action; event
 * holds a pending message until ConsumeEvent clears it.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.domain.models.notifications.NudgeDestination
import com.garmenix.project.ui.screens.admin.models.DEFAULT_FALLBACK_DESTINATION
import com.garmenix.project.ui.utils.UiState

/**
 * These defaults form the empty draft that the model restores after a successful send.
 */
data class AdminNudgeUiState(
    /** Segment whose targeted selection this draft was prepared for. */
    val segmentKey: String? = null,
    val selectedBusinessIds: Set<String> = emptySet(),
    val selectedTemplateKey: String? = null,
    val title: String = "",
    val body: String = "",
    val destination: NudgeDestination = DEFAULT_FALLBACK_DESTINATION,
    val isSending: Boolean = false,
    val event: AdminNudgeEvent? = null,
) : UiState
