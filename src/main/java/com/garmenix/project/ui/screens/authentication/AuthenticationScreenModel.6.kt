package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.isUserInputError
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class AuthenticationScreenModel(
    internal val preferenceRepository: PreferenceRepository,
    private val sessionTimeoutMonitor: SessionTimeoutMonitor,
    private val retryManager: RetryManager,
    private val signedInReporter: SignedInReporter,
    internal val syncEngine: SyncEngine,
    private val authSettingsScope: CoroutineScope
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>(
    initialState = AuthenticationUiState()
) {
    private var sessionMonitorJob: Job? = null
    private var isSigningOutRemotely = false

    /**
     * Called when this device was signed out from another device.
     * Runs the remote sign-out once, as long as a user is signed in and no logout is in progress.
     */
    internal fun onDeviceSignedOutRemotely() {
        if (state.value.currentUserId == null || state.value.isLoggingOut || isSigningOutRemotely) return
        // The flag is set before launching, so a second call that arrives before the coroutine
        // starts is already rejected.
        isSigningOutRemotely = true
        authSettingsScope.launch {
            try {
                signOutRemotely()
            } finally {
                // Reset in finally so that a failed or cancelled sign-out does not block later
                // remote sign-outs.
                isSigningOutRemotely = false
            }
        }
    }

    private suspend fun signOutRemotely() {
        Logger.logAuth("AuthenticationScreenModel: this device was signed out from another device")
        stopDeviceHeartbeat()

        // Sync pending data before logging out, giving up after 60 seconds.
        val businessId = currentBusinessIdForLogout()
        // A blank business id skips the sync and goes straight to logout.
        if (businessId.isNotBlank()) {
            runCatching {
                // A timeout yields null rather than throwing, and runCatching keeps sync errors
                // from escaping, so the logout below still runs.
                withTimeoutOrNull(60.seconds) { syncEngine.syncAll(businessId) }
            }.onFailure { error ->
                Logger.logError("AuthenticationScreenModel: sync before remote sign-out failed", error)
            }
        }

        // Log out locally, keeping the last known auth user id.
        performLogout(preserveLastKnownAuthUserId = true)

        // The state is updated only after the local logout has finished.
        updateState { signOutRemotelyUpdate(it) }
    }

    /**
     * Syncs the user's pending nudges in the background.
     */
    private fun syncPendingNudges(userId: String) {
        screenModelScope.launch {
            signedInReporter.syncPendingNudges(userId)
        }
    }

    /**
     * Reports in the background that the app was opened by the user.
     */
    private fun reportAppOpened(userId: String) {
        screenModelScope.launch {
            signedInReporter.reportAppOpened(userId)
        }
    }

    /**
     * Records the current timestamp as the last-active time for this user.
     */
    private fun recordUserActivity() {
        screenModelScope.launch {
            preferenceRepository.saveLastActiveTimestamp(
                OraClock.now().toEpochMilliseconds().toString()
            )
        }
    }

    /**
     * Restarts session monitoring using the current UI state's authentication settings.
     * Use this when auto-logout configuration changes at runtime.
     */
    internal fun restartSessionMonitoring() {
        // Stop any previous monitor
        sessionMonitorJob?.cancel()
        // Cleared before the early return, so when no auto sign-out delay applies, no monitor is
        // left running.
        sessionMonitorJob = null

        val autoSignOutDelayMinutes =
            autoSignOutMinutes(state.value.authSettings, state.value.currentUserId) ?: return

        // Start a new monitor and tie it to the screen model's scope.
        sessionMonitorJob = screenModelScope.launch {
            // Cancellation is rethrown so that cancel() from a restart ends the old monitor
            // without being treated as a failure and enqueuing a retry.
            try {
                // Each emission from the monitor triggers an error action and a logout.
                sessionTimeoutMonitor.watch(autoSignOutDelayMinutes).collect {
                    _actions.emit(AuthenticationAction.Error("Session timed out due to inactivity"))
                    handleLogout()
                }
            } catch (ce: CancellationException) {
                // propagate cancellation
                throw ce
            } catch (e: Exception) {
                // Enqueue a retry if monitoring fails
                retryManager.enqueue { restartSessionMonitoring() }
            }
        }
    }

    internal fun setLoading(isLoading: Boolean) = updateState { setLoadingUpdate(isLoading, it) }

    /**
     * Logs the error message and shows it in the UI state.
     */
    internal fun handleError(message: String) {
        // User input errors are logged at normal level, while all other messages are logged as
        // errors.
        if (isUserInputError(message)) {
            Logger.log("[AuthenticationScreenModel] $message", "AuthenticationScreenModel")
        } else {
            Logger.logError("[AuthenticationScreenModel] $message")
        }
        updateState { handleErrorUpdate(message, it) }
        // Loading is cleared after the error is stored, so a failed operation does not leave the
        // spinner showing.
        setLoading(false)
    }

    /**
     * Clears error message
     */
    internal fun clearErrorMessage() = updateState { clearErrorMessageUpdate(it) }

    private fun toggleHasChanges(hasChanges: Boolean) = updateState { toggleHasChangesUpdate(hasChanges, it) }

    private fun toggleShowResetDialog(state: Boolean) = updateState { toggleShowResetDialogUpdate(state, it) }

    private fun toggleShowUnsavedChangesDialog(state: Boolean) = updateState { toggleShowUnsavedChangesDialogUpdate(state, it) }

    private fun handleSettingsSuccess(message: String) = updateState { handleSettingsSuccessUpdate(message, it) }

    private fun clearSuccessMessages() = updateState { clearSuccessMessagesUpdate(it) }
}
