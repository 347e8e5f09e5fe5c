package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.Logger
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * authInProgress starts true so progress shows before initialization begins.
 */
internal data class AuthenticationUiState(
    val user: User? = null,
    val connectionState: ConnectionState = ConnectionState.CONNECTING,
    val authInProgress: Boolean = true,
    val authError: AuthError? = null
)

internal sealed interface AuthenticationAction {
    data object SignOut : AuthenticationAction
}

internal sealed interface AuthenticationEvent

internal class AuthenticationScreenModel(
    private val authenticationRepository: AuthenticationRepository,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>(
    initialState = AuthenticationUiState()
) {
    init {
        coroutineScope.launch {
            initializeAuthentication()
        }

        coroutineScope.launch {
            combine(
                networkMonitor.isConnected(),
                authenticationRepository.connectionState()
            ) { isConnected, connectionState ->
                Pair(isConnected, connectionState)
            }.collect { (isConnected, connectionState) ->
                val newState = if (!isConnected) ConnectionState.OFFLINE else connectionState
                // Device offline overrides whatever state the repository reports.
                updateState { it.copy(connectionState = newState) }
                // Fires on every CONNECTED emission, so each reconnect enqueues another health
                // check.
                if (newState == ConnectionState.CONNECTED) retryManager.enqueue(0) { performHealthCheck() }
            }
        }
    }

    private suspend fun initializeAuthentication() {
        updateState { it.copy(authInProgress = true) }
        try {
            // Waits at most 3 s for the repository; on timeout this yields null and the status
            // check still runs with sdkReady=false instead of blocking.
            val sdkReady = withTimeoutOrNull(3_000) { authenticationRepository.awaitReady() }
            Logger.log("AuthenticationScreenModel: initializeAuthentication sdkReady=${sdkReady != null} (timeout=3000ms) isConnected=${networkMonitor.isConnected().value}", "AuthScreenModel")

            checkAuthenticationStatus(sdkReady = sdkReady != null)
            observeCurrentUser()
        } catch (e: Exception) {
            Logger.logError("AuthenticationScreenModel: initializeAuthentication threw, will retry", e)
            // Any exception re-runs the whole initialization through the retry manager.
            retryManager.enqueue { initializeAuthentication() }
        } finally {
            // Runs even when a retry was enqueued, so authInProgress briefly reads false until the
            // retry sets it true again.
            updateState { it.copy(authInProgress = false) }
        }
    }

}
