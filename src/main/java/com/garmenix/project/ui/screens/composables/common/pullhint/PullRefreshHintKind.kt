package com.garmenix.project.ui.screens.composables.common.pullhint

/**
 * Which coaching variant a pull-to-refresh hint is showing.
 */
enum class PullRefreshHintKind {
    /**
     * LastShownHint.hint holds one of these, or null by default.
     */
    FIRST_TIME,
    PENDING_CHANGES,
}
