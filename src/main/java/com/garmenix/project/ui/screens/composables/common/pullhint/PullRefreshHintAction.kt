package com.garmenix.project.ui.screens.composables.common.pullhint

import com.garmenix.project.ui.utils.UiAction

/**
 * Actions for the pull-to-refresh hint. [Start] carries the [businessId],
 * [userId] and [tourScreenKey] the hint is shown for.
 */
sealed interface PullRefreshHintAction : UiAction {
    /**
     * Data class, so Starts with equal keys compare equal.
     */
    data class Start(
        val businessId: String,
        val userId: String,
        val tourScreenKey: String,
    ) : PullRefreshHintAction
    /**
     * Actions without a payload are single data objects.
     */
    data object Pulled : PullRefreshHintAction
    data object Dismiss : PullRefreshHintAction
    data object ConsumeEvent : PullRefreshHintAction
}
