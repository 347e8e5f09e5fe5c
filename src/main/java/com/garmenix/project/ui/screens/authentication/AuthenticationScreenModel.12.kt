package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.firstOrNull

/**
 * Screen model for sign-in state, logout and session routing; it also resets the user and business
 * screen models whenever session data is wiped.
 */
internal class AuthenticationScreenModel(
    internal val authenticationRepository: AuthenticationRepository,
    internal val preferenceRepository: PreferenceRepository,
    private val sessionDataWiper: SessionDataWiper,
    private val signedInReporter: SignedInReporter,
    private val userScreenModel: UserScreenModel,
    private val businessScreenModel: BusinessScreenModel,
    private val analyticsTracker: AnalyticsTracker,
    internal val deviceSessionReporter: DeviceSessionReporter,
    private val validate: FieldValidationUseCase,
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {

    private var sessionMonitorJob: Job? = null

    private suspend fun performLogout(preserveLastKnownAuthUserId: Boolean) {
        // The monitor job is cancelled and cleared first, so nothing tied to the ending session
        // keeps running while logout proceeds.
        sessionMonitorJob?.cancel()
        sessionMonitorJob = null

        stopDeviceHeartbeat()

        setLoading(true)
        // Pending navigation flags are cleared so an earlier transition cannot fire in the middle
        // of logout.
        updateState {
            it.copy(
                isLoggingOut = true,
                shouldTransitionToAuth = false,
                shouldTransitionToDashboard = false,
                error = null
            )
        }

        // Before the auth session is destroyed, tell the backend this device is signed out.
        // Best-effort and bounded: the sign-out must not hang on a slow/failing network.
        withTimeoutOrNull(MARK_DEVICE_SIGNED_OUT_TIMEOUT) {
            deviceSessionReporter.markSignedOut()
        }

        // A throwing signOut is turned into DataResult.Error, so the local cleanup below still
        // runs.
        val result = try {
            authenticationRepository.signOut()
        } catch (e: Exception) {
            Logger.logError("AuthenticationScreenModel: signOut threw", e)
            DataResult.Error(e.message ?: "Sign out failed")
        }

        // Local session data is wiped and screen models are reset whether or not signOut
        // succeeded.
        clearSessionState(
            preserveLastKnownAuthUserId = preserveLastKnownAuthUserId,
            reason = "sign out"
        )

        // The analytics identity is reset only after a successful sign-out.
        if (result is DataResult.Success) {
            analyticsTracker.reset()
        }

        when (result) {
            is DataResult.Success -> {
                updateState {
                    it.copy(
                        currentUser = null,
                        isAuthenticated = false,
                        shouldTransitionToAuth = true
                    )
                }
            }

            is DataResult.Error -> {
                // On failure only isLoggingOut is cleared; isAuthenticated and currentUser stay as
                // they were, and no transition to auth happens.
                updateState { it.copy(isLoggingOut = false) }
            }
        }

        setLoading(false)
    }

    /**
     * The wipe runs before the screen models are reset.
     */
    private suspend fun clearSessionState(
        preserveLastKnownAuthUserId: Boolean,
        reason: String
    ) {
        sessionDataWiper.wipe(
            preserveLastKnownAuthUserId = preserveLastKnownAuthUserId,
            reason = reason
        )
        resetSessionScreenModels()
    }

    private suspend fun prepareSessionForSignIn(incomingUserId: String?) {
        // Screen models are reset only when prepareForSignIn reports that it wiped data.
        if (sessionDataWiper.prepareForSignIn(incomingUserId)) {
            resetSessionScreenModels()
        }
    }

    private fun resetSessionScreenModels() {
        userScreenModel.onAction(UserAction.ClearState)
        businessScreenModel.onAction(BusinessAction.ResetState)
    }

    /**
     * The live business state takes priority over the saved preference, and an empty string is
     * returned when neither has an id.
     */
    private suspend fun currentBusinessIdForLogout(): String {
        val businessState = businessScreenModel.state.value
        businessState.businessId?.let { return it }

        val savedId = preferenceRepository.readBusinessId().firstOrNull()
        return savedId.orEmpty()
    }

    /**
     * This is fire-and-forget in screenModelScope: callers do not wait for registration, and it is
     * cancelled along with the scope.
     */
    private fun registerFcmToken(userId: String?) {
        screenModelScope.launch {
            signedInReporter.registerFcmToken(userId)
        }
    }

    // Clears the forced-logout notice.
    private fun clearForcedLogoutNotice(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            forcedLogoutReason = null,
            showForcedLogoutMessage = false,
        )

    /**
     * Only passwordError is recomputed; the other field errors are left as they are.
     */
    private fun withRegistrationPasswordValidation(
        action: AuthenticationAction.ValidateRegistrationPassword,
        state: AuthenticationUiState
    ): AuthenticationUiState =
        state.copy(
            passwordError = validate.validateRegistrationPassword(
                action.password,
                action.confirmation
            ),
        )

    /**
     * All four field errors are recomputed together, so a fixed field clears its old error.
     */
    private fun withRegistrationFieldsValidation(
        action: AuthenticationAction.ValidateRegistrationFields,
        state: AuthenticationUiState
    ): AuthenticationUiState =
        state.copy(
            firstNameError = validate.validateFirstName(action.firstName),
            lastNameError = validate.validateLastName(action.lastName),
            emailError = validate.validateRegistrationEmail(action.email),
            phoneError = validate.validateRegistrationPhone(action.phone),
        )

    // Drops the pending one-shot event once it has been handled.
    private fun clearPendingEvent(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            event = null,
        )

    private fun markInitializing(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            isInitializing = true,
        )

    private fun markInitialized(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            isInitializing = false,
        )

    // No session was found: forget the user and route to the auth flow.
    private fun noSessionState(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            isAuthenticated = false,
            currentUserId = null,
            showAuthScreen = true,
            event = AuthenticationEvent.NavigateToAuth
        )

    // An authenticated session was found: keep the user id and route to the dashboard.
    private fun authenticatedSessionState(
        userId: String,
        state: AuthenticationUiState
    ): AuthenticationUiState =
        state.copy(
            isSignedIn = true,
            isAuthenticated = true,
            currentUserId = userId,
            showAuthScreen = false,
            event = AuthenticationEvent.NavigateToDashboard
        )

    /**
     * Unlike noSessionState, this keeps currentUserId.
     */
    private fun unauthenticatedState(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            isAuthenticated = false,
            showAuthScreen = true,
            event = AuthenticationEvent.NavigateToAuth
        )

    /**
     * Precondition: the outcome must be Loaded, or the cast throws ClassCastException.
     */
    private fun withLoadedAuthSettings(
        outcome: AuthSettingsLoadOutcome,
        state: AuthenticationUiState
    ): AuthenticationUiState =
        state.copy(
            authSettings = (outcome as AuthSettingsLoadOutcome.Loaded).settings,
        )
}
