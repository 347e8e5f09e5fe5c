package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class UserScreenModel(
    private val preferenceRepository: PreferenceRepository,
) : BaseScreenModel<UserUiState, UserAction, UserEvent>() {

    /**
     * State holds the theme Flow itself, not a resolved value; the UI collects it.
     */
    private fun observeDarkMode() {
        screenModelScope.launch {
            updateState {
                val themeMode = preferenceRepository.getThemeMode()
                copy(themeMode = themeMode)
            }
        }
    }

    private fun observeAutoUpdatePaused() {
        screenModelScope.launch {
            val isAutoUpdatedPaused = preferenceRepository.readAutoUpdatePaused()
            updateState { copy(isAutoUpdatePaused = isAutoUpdatedPaused) }
        }
    }

    private fun toggleAutoUpdatePaused() {
        screenModelScope.launch {
            // An empty preference flow counts as not paused, so the first toggle pauses.
            val current = preferenceRepository.readAutoUpdatePaused().firstOrNull() ?: false
            preferenceRepository.saveAutoUpdatePaused(!current)
            // Republishes the preference flow into state after the write.
            observeAutoUpdatePaused()
        }
    }

    /**
     * collect never returns while the flow is active, so it runs in its own coroutine until
     * screenModelScope is cancelled.
     */
    private fun observeProductQuickLook() {
        screenModelScope.launch {
            preferenceRepository.readProductQuickLookEnabled()
                .collect { enabled ->
                    updateState { copy(isProductQuickLookEnabled = enabled) }
                }
        }
    }

    private fun observeActiveOperator() {
        screenModelScope.launch {
            preferenceRepository.readActiveOperatorId()
                .collect { activeOperatorId ->
                    updateState { copy(operatorId = activeOperatorId) }
                }
        }
    }

    private fun setThemeMode(mode: ThemeMode) {
        screenModelScope.launch {
            preferenceRepository.setThemeMode(mode)
            observeDarkMode()
        }
    }

    private fun clearState() {
        // The preference-backed fields are read before updateState and written back unchanged.
        // Only operatorId is cleared.
        val themeModeFlow: Flow<ThemeMode> = mutableState.value.themeMode
        val autoUpdatePausedFlow: Flow<Boolean> = mutableState.value.isAutoUpdatePaused
        val quickLookEnabled: Boolean = mutableState.value.isProductQuickLookEnabled
        updateState {
            clearStateReduce(themeModeFlow, autoUpdatePausedFlow, quickLookEnabled, this)
        }
        observeDarkMode()
        observeAutoUpdatePaused()
        // Removes the stored operator id as well, not just the in-memory copy.
        screenModelScope.launch {
            preferenceRepository.deleteActiveOperatorId()
        }
    }

	private fun clearStateReduce(
		themeModeFlow: Flow<ThemeMode>,
		autoUpdatePausedFlow: Flow<Boolean>,
		quickLookEnabled: Boolean,
		state: UserUiState,
	): UserUiState = state.copy(
		themeMode = themeModeFlow,
		isAutoUpdatePaused = autoUpdatePausedFlow,
		isProductQuickLookEnabled = quickLookEnabled,
		operatorId = null,
	)
}
