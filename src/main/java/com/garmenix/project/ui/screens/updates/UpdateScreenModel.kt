/*
 * Drives the update screen's state. On creation it loads the installed version and the saved
 * auto-update pause flag, publishes both, then runs an update check. Actions either rerun that
 * check or flip the pause flag, saving it before updating state. Each check marks the state busy
 * and then fills in the result, latest version and error.
 */
package com.garmenix.project.ui.screens.updates

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.update.UpdateCheckResult
import com.garmenix.project.domain.update.UpdateStatusChecker
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.UiEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class UpdateScreenModel(
    private val updateStatusChecker: UpdateStatusChecker,
    private val preferenceRepository: PreferenceRepository
) : BaseScreenModel<UpdateScreenUiState, UpdateScreenAction, UiEvent>() {

    /**
     * Serialises toggles, so a second quick tap reads the flag only after the first has saved and
     * published it; without this both could read false and both save true.
     */
    private val toggleMutex = Mutex()

    init {
        screenModelScope.launch {
            val currentVersion = updateStatusChecker.currentVersion()
            val isAutoUpdatePaused = preferenceRepository.readAutoUpdatePaused().first()
            updateState {
                copy(
                    currentVersion = currentVersion,
                    isAutoUpdatePaused = isAutoUpdatePaused
                )
            }
            checkForUpdates()
        }
    }

    override fun initState(): UpdateScreenUiState = UpdateScreenUiState()

    override fun onAction(action: UpdateScreenAction) {
        when (action) {
            UpdateScreenAction.CheckForUpdates -> {
                screenModelScope.launch { checkForUpdates() }
            }

            UpdateScreenAction.ToggleAutoUpdate -> {
                screenModelScope.launch {
                    toggleMutex.withLock {
                        val paused = !state.value.isAutoUpdatePaused
                        preferenceRepository.saveAutoUpdatePaused(paused)
                        updateState { copy(isAutoUpdatePaused = paused) }
                    }
                }
            }
        }
    }

    private suspend fun checkForUpdates() {
        updateState { copy(isChecking = true, error = null) }
        // Any exception from checkNow becomes a CheckFailed with a fixed user-facing message, and
        // the exception itself is dropped, so isChecking is still reset below.
        val result = runCatching { updateStatusChecker.checkNow() }.getOrElse { throwable ->
            UpdateCheckResult.CheckFailed(
                message = "Couldn't check for updates. Check your connection and try again."
            )
        }
        // latestVersion and error follow the result type: UpdateAvailable sets latestVersion and
        // clears error, CheckFailed sets error and clears latestVersion, and any other result
        // clears both.
        updateState {
            copy(
                checkResult = result,
                latestVersion = (result as? UpdateCheckResult.UpdateAvailable)?.latestVersion,
                isChecking = false,
                error = (result as? UpdateCheckResult.CheckFailed)?.message
            )
        }
    }
}
