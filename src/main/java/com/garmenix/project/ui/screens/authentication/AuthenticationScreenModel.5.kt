package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AuthenticationScreenModel(
    internal val authenticationRepository: AuthenticationRepository,
    internal val preferenceRepository: PreferenceRepository,
    private val authSettingsGateway: AuthSettingsGateway,
    private val retryManager: RetryManager,
    internal val deviceSessionReporter: DeviceSessionReporter,
    private val authSettingsScope: CoroutineScope,
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {
    private var deviceHeartbeat: Job? = null

    private suspend fun loadAuthSettings() {
        val businessId = preferenceRepository.readBusinessId().first()
        // With no business id, nothing loads and no retry is queued.
        if (businessId.isNullOrBlank()) return

        when (val outcome = authSettingsGateway.loadOrCreate(businessId)) {
            is AuthSettingsLoadOutcome.Loaded -> {
                updateState {
                    copy(
                        businessId = outcome.businessId,
                        canRetry = outcome.canRetry,
                        authenticationType = outcome.authenticationType,
                        isAuthenticationEnabled = outcome.isAuthenticationEnabled,
                        authSettingsErrorMessage = null,
                    )
                }
                observeAuthSettings(businessId)
                restartSessionMonitoring()
            }

            is AuthSettingsLoadOutcome.Failed -> {
                retryManager.enqueue { loadAuthSettings() }
                handleError(outcome.message)
            }

            // Retries like Failed, but shows no error.
            AuthSettingsLoadOutcome.SilentRetry -> {
                retryManager.enqueue { loadAuthSettings() }
            }
        }
    }

    private suspend fun refreshAuthSettingsForCurrentBusiness() {
        loadAuthSettings()
    }

    // -----------------------------------------------------------------------
    // Detección de usuario autenticado
    // -----------------------------------------------------------------------

    private fun markAppUnlocked() {
        screenModelScope.launch {
            // Stored as epoch milliseconds in text form, e.g. "1700000000000".
            preferenceRepository.saveAppUnlockTimestamp(
                OraClock.now().toEpochMilliseconds().toString()
            )
        }
    }

    private suspend fun observeCurrentUser() {
        try {
            // If the repository returns null, keep the user id already in state.
            val userId = authenticationRepository.getCurrentUserId() ?: state.value.currentUserId
            updateState { copy(currentUserId = userId) }
            if (userId != null) {
                restartSessionMonitoring()
                reportAppOpened(userId)
                syncPendingNudges(userId)
                startDeviceHeartbeat()
            }
        } catch (e: Exception) {
            // Any failure re-queues the whole observation, so steps that already ran, such as
            // reportAppOpened, run again on retry.
            retryManager.enqueue { observeCurrentUser() }
        }
    }

    // -----------------------------------------------------------------------
    // Heartbeat de dispositivo y monitoreo de sesión
    // -----------------------------------------------------------------------

    private fun startDeviceHeartbeat() {
        // Cancel any earlier loop first so repeated calls leave only one heartbeat running.
        deviceHeartbeat?.cancel()
        // Runs in authSettingsScope, not screenModelScope; only cancelling deviceHeartbeat stops
        // it.
        deviceHeartbeat = authSettingsScope.launch {
            // The first report goes out at once, before the first delay.
            checkDeviceSession(force = true)
            // The poller is a child of the heartbeat job, so cancelling the heartbeat also stops
            // it; it keeps the user id read at start.
            state.value.currentUserId?.let { userId -> launch { pollAdministrativeRevocation(userId) } }
            while (isActive) {
                delay(DEVICE_HEARTBEAT_INTERVAL)
                checkDeviceSession(force = true)
            }
        }
    }

    private fun stopDeviceHeartbeat() {
        deviceHeartbeat?.cancel()
        deviceHeartbeat = null
        // Reset the reporter after cancelling, so a running loop cannot report again.
        deviceSessionReporter.reset()
    }

    // Reporta la sesión del dispositivo solo si hay un usuario y no se está
    // cerrando la sesión.
    private suspend fun checkDeviceSession(force: Boolean) {
        if (state.value.currentUserId == null || state.value.isLoggingOut) return
        deviceSessionReporter.report(force = force)
    }
}
