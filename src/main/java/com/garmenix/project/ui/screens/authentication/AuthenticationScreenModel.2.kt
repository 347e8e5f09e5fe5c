package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.services.ConnectionChecker
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AuthenticationScreenModel(
    private val authenticationRepository: AuthenticationRepository,
    private val preferenceRepository: PreferenceRepository,
    private val authSettingsGateway: AuthSettingsGateway,
    private val sessionTimeoutMonitor: SessionTimeoutMonitor,
    private val roleRepository: RoleRepository,
    fieldValidationUseCase: FieldValidationUseCase,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
    private val sessionDataWiper: SessionDataWiper,
    private val signedInReporter: SignedInReporter,
    private val syncEngine: SyncEngine,
    private val userScreenModel: UserScreenModel,
    private val businessScreenModel: BusinessScreenModel,
    private val businessLocalRepository: BusinessLocalRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val connectionChecker: ConnectionChecker,
    private val referralRepository: ReferralRepository,
    private val deviceSessionReporter: DeviceSessionReporter,
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {

    private val validate = fieldValidationUseCase

    // Not tied to screenModelScope.
    private val authSettingsScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * These jobs run in authSettingsScope, whose SupervisorJob lets one failing child leave the
     * others running, and whose work keeps going after screenModelScope is cancelled.
     */
    private var authSettingsObserver: Job? = null
    /**
     * Null means no heartbeat is running. ReportAppForeground uses this to decide whether to start
     * one, so it must be reset to null whenever the heartbeat is cancelled.
     */
    private var deviceHeartbeat: Job? = null
    private var sessionMonitorJob: Job? = null
    private var isSigningOutRemotely = false

    init {
        // Restore the authentication state on start.
        screenModelScope.launch { initializeAuthentication() }
        // React when this device's session is signed out remotely.
        authSettingsScope.launch {
            // This collector runs in authSettingsScope, so a remote sign-out still produces a
            // SignOut event after screenModelScope ends.
            deviceSessionReporter.signedOut.collect { sendEvent(AuthenticationEvent.SignOut) }
        }
    }

    override fun initState() = AuthenticationUiState()

    override fun onAction(action: AuthenticationAction) {
        when (action) {
            is AuthenticationAction.UpdateAuthSettingsState -> updateAuthSettingsState(action.update)
            AuthenticationAction.RefreshAuthSettingsForCurrentBusiness ->
                screenModelScope.launch { refreshAuthSettingsForCurrentBusiness() }
            is AuthenticationAction.ToggleHasChanges -> toggleHasChanges(action.hasChanges)
            is AuthenticationAction.ToggleShowResetDialog -> toggleShowResetDialog(action.state)
            is AuthenticationAction.ToggleShowUnsavedChangesDialog -> toggleShowUnsavedChangesDialog(action.state)
            is AuthenticationAction.ToggleErrorDialog -> toggleErrorDialog(action.show)
            is AuthenticationAction.ShowError -> handleError(action.message)
            AuthenticationAction.ClearErrorMessage -> clearErrorMessage()
            AuthenticationAction.ClearSuccessMessages -> clearSuccessMessages()
            AuthenticationAction.SaveAuthSettings -> saveAuthSettings()
            AuthenticationAction.ResetAuthSettingsToDefaults -> resetAuthSettingsToDefaults()

            is AuthenticationAction.UpdateLoginMode -> updateLoginMode(action.newMode)
            is AuthenticationAction.ValidateRegistrationPassword -> updateState {
                // Validation runs only after flagErrors has been set. While it is null it stays
                // null, so no field errors appear before the first check.
                it.copy(
                    flagErrors = if (it.flagErrors != null) validate.validatePassword(
                        password = state.value.tempRegisterPassword,
                        confirmPassword = action.confirmationPassword,
                        flagErrors = it.flagErrors
                    ) else null
                )
            }

            is AuthenticationAction.ValidateRegistrationFields -> updateState {
                it.copy(
                    flagErrors = if (it.flagErrors != null) validate.validateNewUser(
                        newUser = action.newUser,
                        flagErrors = it.flagErrors
                    ) else null
                )
            }

            is AuthenticationAction.RegisterNewUser -> registerNewUser(
                action.newUser,
                action.password,
                action.roleDomain
            )

            is AuthenticationAction.OnSignInClick -> onSignInClick(action.email, action.password)
            is AuthenticationAction.CheckSignupReferralCode -> checkSignupReferralCode(action.code)
            AuthenticationAction.ClearSignupReferralCheck -> updateState {
                it.copy(signupReferralChecking = false, signupReferralError = null)
            }
            is AuthenticationAction.OnSignUpClick -> onSignUpClick(
                action.business, action.password, action.referralCode?.trim()?.ifEmpty { null },
            )
            AuthenticationAction.ClearSession -> clearSession()
            // Password recovery.
            is AuthenticationAction.SendPasswordReset -> sendPasswordReset(action.email)
            AuthenticationAction.DismissPasswordResetConfirmation -> dismissPasswordResetConfirmation()
            AuthenticationAction.OnPasswordRecoveryLinkOpened -> onPasswordRecoveryLinkOpened()
            is AuthenticationAction.CompletePasswordReset -> completePasswordReset(action.newPassword)
            AuthenticationAction.SignOut -> signOut()
            AuthenticationAction.SyncThenLogout -> syncThenLogout()
            AuthenticationAction.LogOutAnyway -> logOutAnyway()
            AuthenticationAction.DismissLogoutConfirmation -> dismissLogoutConfirmation()
            // Clearing the event after it is handled stops the same event from being delivered
            // again.
            AuthenticationAction.ConsumeEvent -> updateState { it.copy(authenticationEvent = null) }
            // App lock, user activity and device session tracking.
            AuthenticationAction.MarkAppUnlocked -> markAppUnlocked()
            AuthenticationAction.RecordUserActivity -> recordUserActivity()
            // Foreground reports are ignored when no user is signed in, because currentUserId is
            // null.
            AuthenticationAction.ReportAppForeground -> state.value.currentUserId?.let {
                reportAppOpened(it)
                // The first foreground report starts the heartbeat. Later ones, while it is still
                // running, only do a single session check with false.
                if (deviceHeartbeat == null) startDeviceHeartbeat()
                else authSettingsScope.launch { checkDeviceSession(false) }
            }
            AuthenticationAction.ReportAppBackground -> {
                // Setting the job back to null lets the next foreground report start a fresh
                // heartbeat.
                deviceHeartbeat?.cancel(); deviceHeartbeat = null
            }
        }
    }

}
