package com.garmenix.project.ui.screens.composables.common.pullhint

import com.garmenix.project.ui.utils.UiState

/**
 * Single immutable UI state for the pull-to-refresh hint.
 *
 * [hint] is the banner currently shown (null when nothing is on screen). [pendingChangeCount]
 * carries the pending-change count shown by the banner. [event] is the pending event, if any.
 */
data class PullRefreshHintUiState(
    val hint: PullRefreshHintKind? = null,
    val pendingChangeCount: Int = 0,
    val event: PullRefreshHintEvent? = null,
) : UiState
