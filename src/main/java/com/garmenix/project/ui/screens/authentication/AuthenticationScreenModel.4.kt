package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class AuthenticationScreenModel(
    private val authenticationRepository: AuthenticationRepository,
    private val preferenceRepository: PreferenceRepository,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {

    /**
     * Restore the authenticated session, if any.
     *
     * @param sdkReady `true` once the SDK reported it is ready. Before that, a missing SDK
     *   session falls back to the stored session identity, or, when offline, to the last
     *   known signed-in user.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun checkAuthenticationStatus(sdkReady: Boolean = false) {
        clearErrorMessage()
        clearSuccessMessages()
        setLoading(true)
        try {
            val isAuthenticated = authenticationRepository.isAuthenticated()
            // A snapshot at this moment; a later change in connectivity does not re-run this
            // check.
            val isConnected = networkMonitor.isConnected().value
            val sdkUserId = authenticationRepository.getCurrentUserId()
            // Only checked when not authenticated, so an authenticated SDK never takes this
            // branch.
            val awaitingRefresh = !isAuthenticated && authenticationRepository.hasSessionAwaitingRefresh
            val offlineFallbackUserId = if (awaitingRefresh) {
                // The SDK is refreshing the session: keep the stored identity.
                authenticationRepository.storedSessionUserId()
            } else if (sdkReady || isAuthenticated) {
                // The SDK's answer is final: no fallback.
                null
            } else {
                // SDK not ready yet: use the stored session, or while offline the last
                // known signed-in user.
                authenticationRepository.storedSessionUserId()
                    ?: preferenceRepository.readLastKnownAuthUserId().firstOrNull()
                        ?.takeIf { it.isNotBlank() && !isConnected }
            }
            // The SDK's user id always wins; the fallback is used only when the SDK reports none.
            val userId = sdkUserId ?: offlineFallbackUserId
            // Logs only whether each id is present, never the id itself.
            Logger.log(
                "AuthenticationScreenModel: checkAuthenticationStatus sdkReady=$sdkReady isAuthenticated=$isAuthenticated isConnected=$isConnected awaitingRefresh=$awaitingRefresh sdkUserId=${sdkUserId != null} offlineFallbackUserId=${offlineFallbackUserId != null} resolvedUserId=${userId != null}",
                "AuthScreenModel",
            )
            if (userId == null) {
                updateState { copy(isAuthenticated = false) }
                Logger.log(
                    "AuthenticationScreenModel: no user at startup sdkReady=$sdkReady isConnected=$isConnected awaitingRefresh=$awaitingRefresh; keeping local data until a different account signs in",
                    "LocalDataWipe",
                )
                // The finally block still clears the loading flag on this early return.
                return
            }
            updateState { copy(isAuthenticated = true, userId = userId) }
            preferenceRepository.saveUserId(userId)
            val activeOperatorId = preferenceRepository.readActiveOperatorId().firstOrNull()
                .orEmpty()
            // Without a saved operator, the signed-in user becomes the active one.
            if (activeOperatorId.isBlank()) {
                preferenceRepository.saveActiveOperatorId(userId)
            }
            recordUserActivity()
            registerFcmToken(userId)
            // Launched separately, so loading is cleared before the settings finish loading, and a
            // failure there does not reach this catch.
            screenModelScope.launch {
                loadAuthSettings()
            }
        } catch (e: Exception) {
            Logger.logError("AuthenticationScreenModel: checkAuthenticationStatus threw, routing to sign-in", e)
            // The retry runs with the default sdkReady = false, so it may fall back to the stored
            // or last known user even if this call had sdkReady = true.
            retryManager.enqueue { checkAuthenticationStatus() }
            handleError("Authentication check failed: ${e.message}")
            updateState { copy(isAuthenticated = false) }
        } finally {
            setLoading(false)
        }
    }

}
