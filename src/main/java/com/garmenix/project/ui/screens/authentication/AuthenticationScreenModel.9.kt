package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.services.ConnectionChecker
import com.garmenix.project.domain.services.ConnectionStatus
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.isConnectivityError
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class AuthenticationScreenModel(
    private val authenticationRepository: AuthenticationRepository,
    private val preferenceRepository: PreferenceRepository,
    private val networkMonitor: NetworkMonitor,
    private val userScreenModel: UserScreenModel,
    private val connectionChecker: ConnectionChecker
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>(
    initialState = AuthenticationUiState()
) {

    private fun onSignInClick(email: String, password: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // CACHED SIGN-IN: If we have a valid session and no network, proceed immediately
                val userId = authenticationRepository.getCurrentUserId()

                if (!networkMonitor.isConnected().value && authenticationRepository.isAuthenticated() && userId != null) {
                    completeSignInSession(userId, password)
                    return@launch
                }

                when (val response = authenticationRepository.signIn(email, password)) {
                    is DataResult.Success -> {
                        val signedInUserId = authenticationRepository.getCurrentUserId() ?: return@launch
                        completeSignInSession(signedInUserId, password)
                        return@launch
                    }
                    is DataResult.Error -> {
                        if (!isConnectivityError(response.message) && connectionChecker.status() == ConnectionStatus.ONLINE) {
                            handleError(response.message)
                            updateState {
                                it.copy(
                                    isSignInSuccess = false,
                                    isAuthMethodLoading = false,
                                    isSignInFormEmpty = true,
                                    event = AuthenticationEvent.NavigateToAuth
                                )
                            }
                            return@launch
                        }
                    }
                }

                // The server could not be reached: fall back to the locally cached session, if any
                val recoveredUserId = authenticationRepository.getCurrentUserId()
                if (!authenticationRepository.isAuthenticated() || recoveredUserId == null) {
                    handleError("Can't reach Ora right now. Check your internet connection and try again.")
                    return@launch
                }

                completeSignInSession(recoveredUserId, password = null)
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: IllegalArgumentException) {
                handleError(exception.message ?: "Invalid Credentials")
            } catch (exception: Exception) {
                if (isConnectivityError(exception.message)) {
                    handleError(exception.message ?: "Connection problem")
                } else {
                    handleError(exception.message ?: "Error Signing In")
                }
            } finally {
                setLoading(false)
            }
        }
    }

    private suspend fun completeSignInSession(
        userId: String,
        password: String?
    ) {
        prepareSessionForSignIn(userId)
        userScreenModel.onAction(UserAction.ClearState)
        updateState {
            it.copy(
                isSignInSuccess = true,
                isLoading = false,
                userId = userId,
                isLoginPasswordEntered = !password.isNullOrBlank(),
                isAuthMethodLoading = false,
                signInPassword = ""
            )
        }
        preferenceRepository.saveUserId(userId)
        preferenceRepository.saveActiveOperatorId(userId)
        registerFcmToken(userId)
        recordUserActivity()
        observeCurrentUser()
        loadAuthSettings()
    }
}
