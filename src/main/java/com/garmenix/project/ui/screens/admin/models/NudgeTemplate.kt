package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.notifications.NudgeDestination

/**
 * Canned nudge content: a [key], a display [label], the nudge's
 * [title] and [body], and an optional [destination].
 */
data class NudgeTemplate(
    val key: String,
    val label: String,
    val title: String,
    val body: String,
    val destination: NudgeDestination? = null,
)
