package com.garmenix.project.ui.screens.composables.common.pullhint

/**
 * Mutable record of the last shown [hint] and its [count].
 */
internal class LastShownHint(var hint: PullRefreshHintKind? = null, var count: Int = 0)
