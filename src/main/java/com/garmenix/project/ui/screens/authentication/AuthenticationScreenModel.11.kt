package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

class AuthenticationScreenModel(
    internal val authenticationRepository: AuthenticationRepository,
    internal val syncEngine: SyncEngine
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {

    private fun dismissPasswordResetConfirmation() {
        updateState { copy(showPasswordResetConfirmation = false) }
    }

    private fun onPasswordRecoveryLinkOpened() {
        updateState { copy(showPasswordResetConfirmation = true) }
    }

    private fun completePasswordReset(newPassword: String) {
        screenModelScope.launch {
            setLoading(true)
            clearErrorMessage()
            clearSuccessMessages()
            try {
                // A local check against the remembered password, made before any network call;
                // with no remembered password it never blocks.
                if (isSameAsRememberedPassword(newPassword)) {
                    handleError(
                        "Failed to update password: Your new password must be different from your current password."
                    )
                    // The finally block still clears the loading flag on this early return.
                    return@launch
                }

                when (val result = authenticationRepository.updatePassword(newPassword)) {
                    is DataResult.Success -> {
                        // The session is ended after the update, so the user must sign in again
                        // with the new password.
                        authenticationRepository.signOut()
                        updateState {
                            copy(
                                error = null,
                                showPasswordResetConfirmation = false,
                                showPasswordResetLinkDialog = false,
                                successMessage = "Password updated. Please sign in with your new password.",
                                successDialogShown = true,
                                event = AuthenticationEvent.NavigateToAuth
                            )
                        }
                    }
                    is DataResult.Error -> {
                        handleError("Failed to update password: ${formatPasswordResetError(result.message)}")
                    }
                }
            } catch (e: Exception) {
                handleError("Error updating password: ${e.message}")
            } finally {
                setLoading(false)
            }
        }
    }

    private fun formatPasswordResetError(message: String): String {
        // A server error containing "same_password" in any case gets the same wording as the local
        // check; other messages pass through unchanged.
        return if (message.contains("same_password", ignoreCase = true)) {
            "Your new password must be different from your current password."
        } else {
            message
        }
    }

    private fun isSameAsRememberedPassword(newPassword: String): Boolean {
        val currentPassword = state.value.lastKnownPassword ?: return false
        return currentPassword == newPassword
    }

    internal fun signOut() {
        screenModelScope.launch {
            clearErrorMessage()
            clearSuccessMessages()
            val businessId = currentBusinessIdForLogout()
            // A blank business id skips the pending-changes check and logs out directly.
            if (businessId.isNotBlank()) {
                val pendingCount: Int? =
                    try {
                        // Cancellation is rethrown so a cancelled scope is not read as an unknown
                        // pending count.
                        syncEngine.getPendingChangesCount(businessId)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        Logger.logError(
                            "AuthenticationScreenModel: failed to read pending logout changes",
                            error
                        )
                        // A failed read yields null, which is stored below as an unknown count
                        // rather than zero.
                        null
                    }
                if (signOutNeedsConfirmation(pendingCount)) {
                    updateState {
                        // When the count is unknown, the count is stored as 0 and the unknown flag
                        // carries the difference.
                        copy(
                            showLogoutConfirmation = true,
                            logoutPendingCount = pendingCount ?: 0,
                            logoutPendingUnknown = pendingCount == null,
                            isSyncingBeforeLogout = false,
                            logoutErrorMessage = null,
                            showSessionTimeoutWarning = false
                        )
                    }
                    return@launch
                }
            }
            performLogout(preserveLastKnownAuthUserId = true)
        }
    }

    private fun syncThenLogout() {
        screenModelScope.launch {
            clearErrorMessage()
            clearSuccessMessages()
            updateState {
                copy(
                    isSyncingBeforeLogout = true,
                    logoutErrorMessage = null
                )
            }

            val businessId = currentBusinessIdForLogout()
            if (businessId.isNotBlank()) {
                runCatching {
                    // A timeout returns null instead of throwing, so logout still follows after 60
                    // seconds.
                    withTimeoutOrNull(60.seconds) {
                        syncBeforeLogout(
                            syncEngine = syncEngine,
                            businessId = businessId
                        )
                    }
                }.onFailure { error ->
                    // Logout proceeds even when the sync fails.
                    Logger.logError("AuthenticationScreenModel: sync before logout failed", error)
                }
            }

            // The dialog state is reset before logout whether the sync finished, failed or timed
            // out.
            updateState {
                copy(
                    showLogoutConfirmation = false,
                    logoutPendingCount = 0,
                    isSyncingBeforeLogout = false,
                    logoutErrorMessage = null
                )
            }
            performLogout(preserveLastKnownAuthUserId = true)
        }
    }

    private fun logOutAnyway() {
        screenModelScope.launch {
            clearErrorMessage()
            clearSuccessMessages()
            updateState {
                copy(
                    showLogoutConfirmation = false,
                    logoutPendingCount = 0,
                    isSyncingBeforeLogout = false,
                    logoutErrorMessage = null
                )
            }
            performLogout(preserveLastKnownAuthUserId = true)
        }
    }

    /**
     * Also clears the unknown-count flag, which the other logout paths leave set.
     */
    private fun dismissLogoutConfirmation() {
        updateState {
            copy(
                showLogoutConfirmation = false,
                logoutPendingCount = 0,
                logoutPendingUnknown = false
            )
        }
        recordUserActivity()
        restartSessionMonitoring()
    }
}
