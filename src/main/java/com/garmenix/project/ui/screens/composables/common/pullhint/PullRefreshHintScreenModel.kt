package com.garmenix.project.ui.screens.composables.common.pullhint

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Stable key for the pull-to-refresh hint. */
const val PULL_REFRESH_HINT_KEY = "pull_refresh_hint"

/** Delay before the first hint is shown. */
internal val FIRST_HINT_DELAY = 1.5.toDuration(DurationUnit.SECONDS)

/** Interval between re-checks of a pending hint. */
internal val PENDING_RECHECK_INTERVAL = 15.toDuration(DurationUnit.SECONDS)
