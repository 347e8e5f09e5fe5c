package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.models.authentication.LoginMode
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.requireOnlineForSensitiveWrite
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

class AuthenticationScreenModel(
    private val preferenceRepository: PreferenceRepository,
    private val authSettingsGateway: AuthSettingsGateway,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {

    fun resetAuthSettingsToDefaults() {
        screenModelScope.launch {
            // When offline, the reset stops here, before loading is set or any message is cleared.
            if (!requireOnlineForSensitiveWrite(
                    networkMonitor,
                    "Resetting auth settings",
                ) { message -> handleError(message) }
            ) {
                return@launch
            }
            setLoading(true)
            clearErrorMessage()
            clearSuccessMessages()

            try {
                // Takes only the current business id, then stops collecting.
                val businessId = preferenceRepository.readBusinessId().first()

                when (val result = authSettingsGateway.resetToDefaults(businessId)) {
                    is DataResult.Success -> {
                        handleSettingsSuccess("Settings reset to defaults")
                        // The success message stays visible for 1.5 seconds, then is cleared.
                        delay(1500.milliseconds)
                        clearSuccessMessages()
                    }

                    is DataResult.Error -> {
                        // A failed result queues the whole call again, so each retry repeats the
                        // online check and rereads the business id.
                        retryManager.enqueue { resetAuthSettingsToDefaults() }
                        handleError("Failed to reset settings: ${result.message}")
                    }
                }
            } catch (e: Exception) {
                // Thrown errors are queued for retry the same way as an Error result.
                retryManager.enqueue { resetAuthSettingsToDefaults() }
                handleError("Failed to reset settings: ${e.message}")
            } finally {
                // Runs on every path after loading was set, so the indicator is not left on.
                setLoading(false)
            }
        }
    }

    // Helper functions to update specific state properties
    private fun updateAuthSettingsState(update: (AuthSettingsDomain) -> AuthSettingsDomain) {
        updateState { currentState ->
            currentState.copy(settings = update(currentState.settings))
        }
    }

    private fun toggleErrorDialog(show: Boolean) {
        updateState { currentState ->
            currentState.copy(dialogState = currentState.dialogState.copy(showErrorDialog = show))
        }
    }

    // Action handlers
    private fun updateLoginMode(newMode: LoginMode) {
        updateAuthSettingsState { currentSettings ->
            currentSettings.copy(loginMode = newMode)
        }
        // Set even when the chosen mode equals the current one.
        toggleHasChanges(true)
    }
}
