package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.requireOnlineForSensitiveWrite
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AuthenticationScreenModel(
    internal val preferenceRepository: PreferenceRepository,
    private val authSettingsGateway: AuthSettingsGateway,
    private val retryManager: RetryManager,
    internal val networkMonitor: NetworkMonitor,
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {

    private var authSettingsObserver: kotlinx.coroutines.Job? = null
    /**
     * SupervisorJob keeps one failed observer from cancelling this scope, so later observers can
     * still launch.
     */
    private val authSettingsScope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.Dispatchers.IO + kotlinx.coroutines.SupervisorJob()
    )

    internal fun observeAuthSettings(businessId: String) {
        // Cancel any earlier observer first, so only one collector writes authSettings into state;
        // the retry below also goes through here and replaces the finished job.
        authSettingsObserver?.cancel()
        authSettingsObserver = authSettingsScope.launch {
            try {
                authSettingsGateway.observe(businessId).collectLatest { settings ->
                    updateState { it.copy(authSettings = settings) }
                }
            } catch (e: CancellationException) {
                // Rethrow so that cancel() above ends the old collector quietly instead of being
                // caught below and queueing a retry.
                throw e
            } catch (e: Exception) {
                // Retry observation after failure
                retryManager.enqueue {
                    observeAuthSettings(businessId)
                }
            }
        }
    }

    internal fun saveAuthSettings() {
        screenModelScope.launch {
            // Returns before setLoading, so going offline never shows the loading state.
            if (!networkMonitor.requireOnlineForSensitiveWrite("Saving auth settings", { handleError(it) })) return@launch
            
            setLoading(true)
            clearErrorMessage()
            try {
                // first() reads the current businessId once and stops collecting.
                val businessId = preferenceRepository.readBusinessId()
                    .first() // Get the current businessId
                val currentSettings = state.value.authSettings
                if (validateAuthSettings(currentSettings)) {
                    when (val result = authSettingsGateway.save(businessId, currentSettings)) {
                        is DataResult.Success -> {
                            handleSettingsSuccess("Settings saved successfully")
                            // Mark the saved settings as unchanged
                            updateState { it.copy(hasUnsavedChanges = false) }
                            // Clear success message after delay
                            kotlinx.coroutines.delay(1500)
                            clearSuccessMessages()
                        }

                        is DataResult.Error -> {
                            // Queue a retry
                            retryManager.enqueue { saveAuthSettings() }
                            handleError("Failed to save settings: ${result.message}")
                        }
                    }
                } else {
                    handleError("Invalid settings configuration")
                    setLoading(false)
                }
            } catch (e: Exception) {
                // Queue a retry
                retryManager.enqueue { saveAuthSettings() }
                handleError("Failed to save settings: ${e.message}")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Validates auth settings before saving.
     * Ensures session timeout is positive if set.
     * Ensures multi-mode requires a session timeout.
     */
    private fun validateAuthSettings(settings: com.garmenix.project.domain.models.authentication.AuthSettingsDomain): Boolean {
        val sessionTimeout = settings.sessionTimeout
        
        // Checks run in order and only the first failure is reported, so MULTI with no timeout is
        // reported before the app lock timeout is checked.
        return when {
            // Multi-mode requires session timeout
            settings.loginMode == com.garmenix.project.domain.models.authentication.LoginMode.MULTI && sessionTimeout == null -> {
                handleError("Multi-user mode requires session timeout")
                false
            }
            
            // If set, session timeout must be positive
            sessionTimeout != null && sessionTimeout <= 0 -> {
                handleError("Session timeout must be positive")
                false
            }
            
            // App lock timeout must be positive
            settings.appLockTimeoutMinutes <= 0 -> {
                handleError("App lock timeout must be positive")
                false
            }
            
            else -> true
        }
    }
}
