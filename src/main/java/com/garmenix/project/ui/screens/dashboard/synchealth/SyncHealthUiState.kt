package com.garmenix.project.ui.screens.dashboard.synchealth

import com.garmenix.project.ui.utils.UiState

data class SyncHealthUiState(
    /** How many local change rows are currently stuck waiting to be retried. */
    val stuckCount: Int = 0,
    val event: SyncHealthEvent? = null,
) : UiState
