/*
 * Holds everything the update screen shows. The defaults describe the state before the first load:
 * an empty version, no check result and auto-update not paused.
 */
package com.garmenix.project.ui.screens.updates

import com.garmenix.project.domain.update.UpdateCheckResult
import com.garmenix.project.ui.utils.UiState

data class UpdateScreenUiState(
    val currentVersion: String = "",
    val latestVersion: String? = null,
    val checkResult: UpdateCheckResult? = null,
    val isChecking: Boolean = false,
    val isAutoUpdatePaused: Boolean = false,
    val error: String? = null
) : UiState
