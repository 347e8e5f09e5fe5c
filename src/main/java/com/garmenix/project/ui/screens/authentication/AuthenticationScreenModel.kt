/*
 * Drives authentication for the whole app: one screen model turns AuthenticationAction values into
 * AuthenticationUiState updates and one-shot events, and runs the background work around a
 * session. On start it restores the session from the SDK or from stored identities. It then loads
 * and observes the business's auth settings and starts the inactivity monitor and the device
 * heartbeat. Sign-in, sign-up, password reset and settings saves each run in a coroutine that sets
 * isLoading, reports failures through handleError and often queues a retry on RetryManager.
 * Confirmed sign-outs, inactivity timeouts and remote sign-outs all run performLogout, which stops
 * the monitor and heartbeat, tells the backend, signs out, wipes session data and resets the user
 * and business screen models. Two scopes are used: screenModelScope on the main thread for
 * UI-facing work, and authSettingsScope, built on Dispatchers.Default, for the settings observer,
 * the heartbeat and the remote sign-out listener.
 */
package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.models.authentication.LoginMode
import com.garmenix.project.domain.models.authentication.PasswordValidationResult
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.services.ConnectionChecker
import com.garmenix.project.domain.services.ConnectionStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.isConnectivityError
import com.garmenix.project.domain.utils.isUserInputError
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.requireOnlineForSensitiveWrite
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Preset validation result carrying the two messages for a missing password and a missing
 * confirmation.
 */
internal val DefaultRegistrationPasswordValidation = PasswordValidationResult(
  "Password is required",
  "Please confirm your password",
)

/**
 * Upper bound, in milliseconds, on how long initializeAuthentication waits for
 * authenticationRepository.awaitReady before treating the SDK as not ready.
 */
private const val AUTH_READY_TIMEOUT_MS = 3_000L
/**
 * Pause between forced device-session reports in the startDeviceHeartbeat loop.
 */
internal val DEVICE_HEARTBEAT_INTERVAL = 2.minutes
/**
 * Upper bound on markSignedOut in performLogout, so a slow network can delay sign-out by at most
 * three seconds.
 */
internal val MARK_DEVICE_SIGNED_OUT_TIMEOUT = 3.seconds

/**
 * Title and message of the error dialog that signOutRemotelyUpdate shows after another device
 * ended this session.
 */
private const val REMOTE_SIGN_OUT_TITLE = "Signed out"
private const val REMOTE_SIGN_OUT_MESSAGE = "This device was signed out from another device. Sign in again to continue."



/**
 * Constructor dependencies are internal so that helper classes in this package, such as
 * DeviceHeartbeatWatcher and SyncAllForBusinessAction, can reach deviceSessionReporter and
 * syncEngine through the model.
 */
class AuthenticationScreenModel(
    internal val authenticationRepository: AuthenticationRepository,
    internal val preferenceRepository: PreferenceRepository,
    internal val authSettingsGateway: AuthSettingsGateway,
    internal val sessionTimeoutMonitor: SessionTimeoutMonitor,
    internal val roleRepository: RoleRepository,
    fieldValidationUseCase: FieldValidationUseCase,
    internal val retryManager: RetryManager,
    internal val networkMonitor: NetworkMonitor,
    internal val sessionDataWiper: SessionDataWiper,
    internal val signedInReporter: SignedInReporter,
    internal val syncEngine: SyncEngine,
    internal val userScreenModel: UserScreenModel,
    internal val businessScreenModel: BusinessScreenModel,
    internal val businessLocalRepository: BusinessLocalRepository,
    internal val analyticsTracker: AnalyticsTracker,
    internal val connectionChecker: ConnectionChecker,
    internal val referralRepository: ReferralRepository,
    internal val deviceSessionReporter: DeviceSessionReporter,
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {
    /**
     * One model serves every screen (a single in registerUiBindings), so its coroutines outlive any
     * one screen; Voyager's screenModelScope would end with the first screen that held the model.
     */
    val screenModelScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main.immediate)

    /**
     * Short alias for the validation use case, used by the registration validators and by
     * onSignUpClick.
     */
    private val validate = fieldValidationUseCase

    // Not tied to screenModelScope.
    private val authSettingsScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Handle of the current settings observer; observeAuthSettings cancels it before starting
     * another, so a new business id replaces the earlier observer rather than adding to it.
     */
    private var authSettingsObserver: Job? = null
    /**
     * Handle of the running heartbeat loop. Null means none is running, and ReportAppForeground
     * uses that to choose between starting one and making a single unforced check.
     */
    private var deviceHeartbeat: Job? = null
    /**
     * Handle of the inactivity monitor started by restartSessionMonitoring and cancelled by
     * performLogout.
     */
    private var sessionMonitorJob: Job? = null
    /**
     * Set while a remote sign-out is running, so repeated signedOut emissions start it only once.
     */
    private var isSigningOutRemotely = false

    /**
     * Both jobs start as soon as the model is built. The session restore runs on the main-thread
     * scope, and the remote sign-out listener runs on authSettingsScope but is dispatched to the
     * main thread. Its reads of state and of isSigningOutRemotely therefore happen on the same
     * thread as the UI work.
     */
    init {
        // Restore the authentication state on start.
        screenModelScope.launch { initializeAuthentication() }
        // React when this device's session is signed out remotely.
        authSettingsScope.launch(Dispatchers.Main.immediate) {
            // Each emission calls onDeviceSignedOutRemotely. Its guards drop the emission while no
            // user is signed in, while a logout is running or while a remote sign-out is already
            // underway.
            deviceSessionReporter.signedOut.collect { onDeviceSignedOutRemotely() }
        }
    }

    /**
     * Starting state; the session check launched in init then fills in login status and user id.
     */
    override fun initState() = AuthenticationUiState()

    /**
     * Central dispatcher. Pure state changes are applied inline through updateState, while
     * network, storage and logout work goes to methods that launch their own coroutines.
     */
    override fun onAction(action: AuthenticationAction) {
        when (action) {
            is AuthenticationAction.UpdateAuthSettingsState -> updateAuthSettingsState(action.update)
            // Launched here because refreshAuthSettingsForCurrentBusiness suspends; it reloads the
            // settings for whatever business id is stored.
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
                // Synchronous: the validator runs inside the state update and its result replaces
                // the previous password validation.
                withRegistrationPasswordValidation(action, it)
            }

            is AuthenticationAction.ValidateRegistrationFields -> updateState {
                // Validates all four registration fields at once and stores each result in its own
                // flag.
                withRegistrationFieldsValidation(action, it)
            }

            is AuthenticationAction.RegisterNewUser -> registerNewUser(
                action.newUser,
                action.password,
                action.roleDomain
            )

            is AuthenticationAction.OnSignInClick -> onSignInClick(action.email, action.password)
            is AuthenticationAction.CheckSignupReferralCode -> checkSignupReferralCode(action.code)
            // Resets the referral lookup so that a result for an earlier code is no longer shown.
            AuthenticationAction.ClearSignupReferralCheck -> updateState {
                it.copy(isCheckingSignupReferral = false, signupReferralCheck = null)
            }
            is AuthenticationAction.OnSignUpClick -> onSignUpClick(
                action.business, action.password, action.referralCode?.trim()?.ifEmpty { null },
            )
            // Clearing the session is a logout without the pending-changes check and without the
            // pre-logout sync.
            AuthenticationAction.ClearSession -> clearSession()
            // Password recovery.
            is AuthenticationAction.SendPasswordReset -> sendPasswordReset(action.email)
            AuthenticationAction.DismissPasswordResetConfirmation -> dismissPasswordResetConfirmation()
            AuthenticationAction.OnPasswordRecoveryLinkOpened -> onPasswordRecoveryLinkOpened()
            is AuthenticationAction.CompletePasswordReset -> completePasswordReset(action.newPassword)
            // SignOut may first ask for confirmation. SyncThenLogout and LogOutAnyway are the two
            // answers to that dialog, and both end in performLogout.
            AuthenticationAction.SignOut -> signOut()
            AuthenticationAction.SyncThenLogout -> syncThenLogout()
            AuthenticationAction.LogOutAnyway -> logOutAnyway()
            AuthenticationAction.DismissLogoutConfirmation -> dismissLogoutConfirmation()
            // Screens send this after handling a one-shot event, so the same event is not handled
            // twice.
            AuthenticationAction.ConsumeEvent -> updateState { clearPendingEvent(it) }
            // App lock, user activity and device session tracking.
            AuthenticationAction.MarkAppUnlocked -> markAppUnlocked()
            AuthenticationAction.RecordUserActivity -> recordUserActivity()
            // Ignored while no user is signed in. With no heartbeat running, one is started and it
            // reports at once; otherwise a single unforced report is made.
            AuthenticationAction.ReportAppForeground -> state.value.currentUserId?.let {
                reportAppOpened(it)
                if (deviceHeartbeat == null) startDeviceHeartbeat()
                else authSettingsScope.launch { checkDeviceSession(false) }
            }
            // Stops the periodic reports while backgrounded; unlike stopDeviceHeartbeat, this does
            // not reset deviceSessionReporter.
            AuthenticationAction.ReportAppBackground -> {
                deviceHeartbeat?.cancel(); deviceHeartbeat = null
            }
        }
    }

    /**
     * Restore the authenticated session, if any.
     *
     * @param sdkReady `true` once the SDK reported it is ready. Before that, a missing SDK
     *   session falls back to the stored session identity, or, when offline, to the last
     *   known signed-in user.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun checkAuthenticationStatus(sdkReady: Boolean = false) {
        // Starts from a clean slate: earlier error and success messages are dropped, and the
        // spinner stays on until the finally block.
        clearErrorMessage()
        clearSuccessMessages()
        setLoading(true)
        try {
            val isAuthenticated = authenticationRepository.isAuthenticated()
            val isConnected = networkMonitor.isConnected.value
            val sdkUserId = authenticationRepository.getCurrentUserId()
            // A session the SDK is still refreshing counts as not authenticated yet. That case
            // keeps the stored session identity, so a token refresh in progress does not sign the
            // user out.
            val awaitingRefresh = !isAuthenticated && authenticationRepository.hasSessionAwaitingRefresh
            // Chooses the identity to use when the SDK has none. Example: SDK not ready, not
            // authenticated, nothing awaiting refresh, no stored session, and last known user u1.
            // Offline this gives u1; online it gives null, because the takeIf lets the last known
            // id through only while offline. A stored session id, when present, wins in both
            // cases, since the takeIf applies only to the preference value.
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
            // The SDK's own user id always takes precedence over any fallback.
            val userId = sdkUserId ?: offlineFallbackUserId
            Logger.log(
                "AuthenticationScreenModel: checkAuthenticationStatus sdkReady=$sdkReady isAuthenticated=$isAuthenticated isConnected=$isConnected awaitingRefresh=$awaitingRefresh sdkUserId=${sdkUserId != null} offlineFallbackUserId=${offlineFallbackUserId != null} resolvedUserId=${userId != null}",
                "AuthScreenModel",
            )
            // With no user, the state is marked signed out and nothing is wiped here.
            if (userId == null) {
                updateState { copy(isLoggedIn = false) }
                Logger.log(
                    "AuthenticationScreenModel: no user at startup sdkReady=$sdkReady isConnected=$isConnected awaitingRefresh=$awaitingRefresh; keeping local data until a different account signs in",
                    "LocalDataWipe",
                )
                return
            }
            // State is updated first, then the id is persisted for later starts.
            updateState { copy(isLoggedIn = true, currentUserId = userId) }
            preferenceRepository.saveUserId(userId)
            // An existing active operator is kept across restarts; only a missing or blank value
            // is replaced by the signed-in user.
            val activeOperatorId = preferenceRepository.readActiveOperatorId().firstOrNull()
                .orEmpty()
            // Without a saved operator, the signed-in user becomes the active one.
            if (activeOperatorId.isBlank()) {
                preferenceRepository.saveActiveOperatorId(userId)
            }
            // Counts the restore as activity. The push token registration and the settings load
            // run in their own coroutines, so this check returns without waiting on them.
            recordUserActivity()
            registerFcmToken(userId)
            screenModelScope.launch {
                loadAuthSettings()
            }
        } catch (e: Exception) {
            Logger.logError("AuthenticationScreenModel: checkAuthenticationStatus threw, routing to sign-in", e)
            // The retry runs with sdkReady at its default of false, so it may again use the stored
            // or last-known identity.
            retryManager.enqueue { checkAuthenticationStatus() }
            handleError("Authentication check failed: ${e.message}")
            updateState { copy(isLoggedIn = false) }
        } finally {
            setLoading(false)
        }
    }


    /**
     * Loads the auth settings for the stored business, creating them through the gateway if
     * needed. It does nothing until a business id is stored.
     */
    private suspend fun loadAuthSettings() {
        val businessId = preferenceRepository.readBusinessId().first()
        if (businessId.isNullOrBlank()) return

        when (val outcome = authSettingsGateway.loadOrCreate(businessId)) {
            is AuthSettingsLoadOutcome.Loaded -> {
                updateState { withLoadedAuthSettings(outcome, it) }
                // After a load, the observer keeps state current, and the monitor is restarted so
                // it uses the just-loaded timeout rather than the previous settings.
                observeAuthSettings(businessId)
                restartSessionMonitoring()
            }

            is AuthSettingsLoadOutcome.Failed -> {
                // A failed load is both retried and reported to the user.
                retryManager.enqueue { loadAuthSettings() }
                handleError(outcome.message)
            }

            // Retried without showing any message.
            AuthSettingsLoadOutcome.SilentRetry -> {
                retryManager.enqueue { loadAuthSettings() }
            }
        }
    }

    /**
     * Entry point for callers outside the class, such as the RefreshAuthSettingsForCurrentBusiness
     * action, that suspend until the reload finishes.
     */
    internal suspend fun refreshAuthSettingsForCurrentBusiness() {
        loadAuthSettings()
    }

    // -----------------------------------------------------------------------
    // Detección de usuario autenticado
    // -----------------------------------------------------------------------

    private fun markAppUnlocked() {
        // Stores the unlock time as epoch milliseconds in string form, the same format
        // recordUserActivity uses.
        screenModelScope.launch {
            preferenceRepository.saveAppUnlockTimestamp(
                OraClock.now().toEpochMilliseconds().toString()
            )
        }
    }

    /**
     * Falls back to the id already in state, which may come from the stored or last-known
     * identity. That way the background services also start for a session restored offline.
     */
    private suspend fun observeCurrentUser() {
        try {
            val userId = authenticationRepository.getCurrentUserId() ?: state.value.currentUserId
            updateState { copy(currentUserId = userId) }
            // Only a known user starts the inactivity monitor, the app-opened report, the nudge
            // sync and the device heartbeat.
            if (userId != null) {
                restartSessionMonitoring()
                reportAppOpened(userId)
                syncPendingNudges(userId)
                startDeviceHeartbeat()
            }
        } catch (e: Exception) {
            // Any failure queues a full rerun of this method.
            retryManager.enqueue { observeCurrentUser() }
        }
    }

    // -----------------------------------------------------------------------
    // Heartbeat de dispositivo y monitoreo de sesión
    // -----------------------------------------------------------------------

    private fun startDeviceHeartbeat() {
        // Cancelling first keeps one heartbeat per model, and the cancelled job's watcher child
        // stops with it.
        deviceHeartbeat?.cancel()
        // Runs on authSettingsScope, off the main thread.
        deviceHeartbeat = authSettingsScope.launch {
            // Reports once immediately, then every DEVICE_HEARTBEAT_INTERVAL (two minutes) until
            // the job is cancelled.
            checkDeviceSession(force = true)
            // The watcher is a child of the heartbeat job and holds the user id read when the
            // heartbeat started. A different user therefore needs a new heartbeat.
            state.value.currentUserId?.let { userId -> launch(block = DeviceHeartbeatWatcher(this@AuthenticationScreenModel, userId)) }
            while (isActive) {
                delay(DEVICE_HEARTBEAT_INTERVAL)
                checkDeviceSession(force = true)
            }
        }
    }

    /**
     * Used on logout. Besides stopping the loop and its watcher, it resets deviceSessionReporter.
     */
    private fun stopDeviceHeartbeat() {
        deviceHeartbeat?.cancel()
        deviceHeartbeat = null
        deviceSessionReporter.reset()
    }

    // Reporta la sesión del dispositivo solo si hay un usuario y no se está
    // cerrando la sesión.
    private suspend fun checkDeviceSession(force: Boolean) {
        // The isLoggingOut check covers calls, such as one from ReportAppForeground, that arrive
        // while performLogout is running.
        if (state.value.currentUserId == null || state.value.isLoggingOut) return
        deviceSessionReporter.report(force = force)
    }


    /**
     * Called when this device was signed out from another device.
     * Runs the remote sign-out once, as long as a user is signed in and no logout is in progress.
     */
    internal fun onDeviceSignedOutRemotely() {
        // The flag is set before launching, so a second emission that arrives before the coroutine
        // starts is already dropped.
        if (state.value.currentUserId == null || state.value.isLoggingOut || isSigningOutRemotely) return
        isSigningOutRemotely = true
        authSettingsScope.launch(Dispatchers.Main.immediate) {
            try {
                signOutRemotely()
            } finally {
                // Cleared even if the sign-out throws, so a later remote sign-out can run again.
                isSigningOutRemotely = false
            }
        }
    }

    /**
     * Stops the heartbeat first so no further reports go out for a session being ended, then gives
     * pending changes up to 60 seconds to sync.
     */
    private suspend fun signOutRemotely() {
        Logger.logAuth("AuthenticationScreenModel: this device was signed out from another device")
        stopDeviceHeartbeat()

        // Sync pending data before logging out, giving up after 60 seconds.
        val businessId = currentBusinessIdForLogout()
        if (businessId.isNotBlank()) {
            // A timeout just returns null, and an exception is only logged; either way the logout
            // below still runs.
            runCatching {
                withTimeoutOrNull(60.seconds) { syncEngine.syncAll(businessId) }
            }.onFailure { error ->
                Logger.logError("AuthenticationScreenModel: sync before remote sign-out failed", error)
            }
        }

        // Log out locally, keeping the last known auth user id.
        performLogout(preserveLastKnownAuthUserId = true)

        // Set after performLogout, which clears error at its start, so the remote sign-out notice
        // survives and is what the user sees.
        updateState { signOutRemotelyUpdate(it) }
    }

    /**
     * Syncs the user's pending nudges in the background.
     */
    private fun syncPendingNudges(userId: String) {
        // Not awaited, so observeCurrentUser goes on to start the heartbeat without waiting for
        // the nudge sync.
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
        // Launched so callers never wait on the preference write. Callers include the session
        // restore, sign-in, the RecordUserActivity action and a dismissed logout dialog.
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
        sessionMonitorJob = null

        // autoSignOutMinutes returns null, and so no monitor runs, when the timeout is unset or
        // not positive, when auto-logout is off or when no user id is known. Example:
        // sessionTimeout 15 with autoLogoutEnabled true and user u1 gives 15; the same settings
        // with autoLogoutEnabled false give null.
        val autoSignOutDelayMinutes =
            autoSignOutMinutes(state.value.authSettings, state.value.currentUserId) ?: return

        // Start a new monitor and tie it to the screen model's scope.
        sessionMonitorJob = screenModelScope.launch {
            try {
                // Each value the monitor emits is treated as an inactivity timeout.
                sessionTimeoutMonitor.watch(autoSignOutDelayMinutes).collect {
                    handleError("Session timed out due to inactivity")
                    // Launched as a separate coroutine because performLogout cancels
                    // sessionMonitorJob, which is the coroutine running this collector. Calling it
                    // inline would cancel the logout partway through.
                    screenModelScope.launch { performLogout(preserveLastKnownAuthUserId = true) }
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
        // Messages that isUserInputError classifies as input problems are logged at normal level
        // and all others as errors. Both kinds are then shown, and the spinner is stopped.
        if (isUserInputError(message)) {
            Logger.log("[AuthenticationScreenModel] $message", "AuthenticationScreenModel")
        } else {
            Logger.logError("[AuthenticationScreenModel] $message")
        }
        updateState { handleErrorUpdate(message, it) }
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


    private fun setLoadingUpdate(isLoading: Boolean, state: AuthenticationUiState): AuthenticationUiState =
        state.copy(isLoading = isLoading)

    /**
     * Writes the message to both error fields and drops any success message, so only the error is
     * shown.
     */
    private fun handleErrorUpdate(message: String, state: AuthenticationUiState): AuthenticationUiState =
        state.copy(error = message, errorMessage = message, successMessage = null)

    private fun clearErrorMessageUpdate(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(error = null, errorMessage = null)

    private fun toggleHasChangesUpdate(hasChanges: Boolean, state: AuthenticationUiState): AuthenticationUiState =
        state.copy(hasChanges = hasChanges)

    private fun toggleShowResetDialogUpdate(show: Boolean, state: AuthenticationUiState): AuthenticationUiState =
        state.copy(showResetDialog = show)

    private fun toggleShowUnsavedChangesDialogUpdate(show: Boolean, state: AuthenticationUiState): AuthenticationUiState =
        state.copy(showUnsavedChangesDialog = show)

    // A successful save also marks the settings as saved and clears any earlier error.
    private fun handleSettingsSuccessUpdate(message: String, state: AuthenticationUiState): AuthenticationUiState =
        state.copy(successMessage = message, settingsSaved = true, error = null, errorMessage = null)

    /**
     * Also resets settingsSaved, so the saved flag lasts only as long as its message.
     */
    private fun clearSuccessMessagesUpdate(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(successMessage = null, settingsSaved = false)

    // Tells the user why they were signed out and routes to the sign-in screen.
    private fun signOutRemotelyUpdate(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            errorTitle = REMOTE_SIGN_OUT_TITLE,
            error = REMOTE_SIGN_OUT_MESSAGE,
            showErrorDialog = true,
            event = AuthenticationEvent.NavigateToAuth,
        )

    /**
     * Only one observer runs per model: starting one for a new business cancels the previous
     * collector.
     */
    internal fun observeAuthSettings(businessId: String) {
        authSettingsObserver?.cancel()
        authSettingsObserver = authSettingsScope.launch {
            try {
                // collectLatest drops work for an older emission when a newer one arrives. A null
                // emission keeps the current settings instead of clearing them.
                authSettingsGateway.observe(businessId).collectLatest { settings ->
                    updateState { it.copy(authSettings = settings ?: it.authSettings) }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so replacing the observer does not queue a retry.
                throw e
            } catch (e: Exception) {
                // Retry observation after failure
                retryManager.enqueue {
                    observeAuthSettings(businessId)
                }
            }
        }
    }

    /**
     * Requires a connection. When requireOnlineForSensitiveWrite fails, the coroutine returns
     * before loading starts, with nothing saved or queued.
     */
    internal fun saveAuthSettings() {
        screenModelScope.launch {
            if (!requireOnlineForSensitiveWrite(networkMonitor, "Saving auth settings") { handleError(it) }) return@launch
            
            setLoading(true)
            clearErrorMessage()
            try {
                val businessId = preferenceRepository.readBusinessId()
                    .first().orEmpty() // Get the current businessId
                val currentSettings = state.value.authSettings
                // Invalid settings never reach the gateway; validateAuthSettings reports the
                // specific problem through handleError.
                if (validateAuthSettings(currentSettings)) {
                    // On an Error result, or on an exception thrown in this block, a rerun of the
                    // whole method is queued. The rerun repeats the online check and validation
                    // against whatever settings are in state by then.
                    when (val result = authSettingsGateway.save(businessId, currentSettings)) {
                        is DataResult.Success -> {
                            handleSettingsSuccess("Settings saved successfully")
                            // Mark the saved settings as unchanged
                            updateState { it.copy(hasChanges = false) }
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
        // Checks run in order and the first failure wins. Example: MULTI mode with no timeout
        // fails the first rule. Any mode with timeout 0 fails the second. A valid timeout with
        // appLockTimeoutMinutes 0 fails the third.
        val sessionTimeout = settings.sessionTimeout
        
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

    /**
     * Same shape as saveAuthSettings: online check, loading, gateway call, a 1.5-second success
     * message, and a queued retry on error or exception.
     */
    fun resetAuthSettingsToDefaults() {
        screenModelScope.launch {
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
                val businessId = preferenceRepository.readBusinessId().first().orEmpty()

                when (val result = authSettingsGateway.resetToDefaults(businessId)) {
                    is DataResult.Success -> {
                        handleSettingsSuccess("Settings reset to defaults")
                        delay(1500.milliseconds)
                        clearSuccessMessages()
                    }

                    is DataResult.Error -> {
                        retryManager.enqueue { resetAuthSettingsToDefaults() }
                        handleError("Failed to reset settings: ${result.message}")
                    }
                }
            } catch (e: Exception) {
                retryManager.enqueue { resetAuthSettingsToDefaults() }
                handleError("Failed to reset settings: ${e.message}")
            } finally {
                setLoading(false)
            }
        }
    }

    // Helper functions to update specific state properties
    private fun updateAuthSettingsState(update: (AuthSettingsDomain) -> AuthSettingsDomain) {
        // Applies the transform to the current settings inside updateState, so it reads and writes
        // the same snapshot.
        updateState { currentState ->
            currentState.copy(authSettings = update(currentState.authSettings))
        }
    }

    private fun toggleErrorDialog(show: Boolean) {
        updateState { currentState ->
            currentState.copy(showErrorDialog = show)
        }
    }

    // Action handlers
    private fun updateLoginMode(newMode: LoginMode) {
        // Example: switching to MULTI with no timeout sets it to DEFAULT_AUTO_SIGN_OUT_MINUTES,
        // which is 30. Switching to any other mode with no timeout leaves it null. An existing
        // timeout such as 10 is kept whatever the mode.
        updateAuthSettingsState { currentSettings ->
            // Multi mode requires a session timeout: a missing one starts at the default.
            currentSettings.copy(
                loginMode = newMode,
                sessionTimeout = currentSettings.sessionTimeout
                    ?: DEFAULT_AUTO_SIGN_OUT_MINUTES.takeIf { newMode == LoginMode.MULTI },
            )
        }
        // Flags unsaved edits; nothing is stored until SaveAuthSettings.
        toggleHasChanges(true)
    }

    private fun onSignInClick(email: String, password: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // CACHED SIGN-IN: If we have a valid session and no network, proceed immediately
                val userId = authenticationRepository.getCurrentUserId()

                // Offline with a valid cached session, the typed credentials are not checked
                // against the server and the cached user is signed in.
                if (!networkMonitor.isConnected.value && authenticationRepository.isAuthenticated() && userId != null) {
                    completeSignInSession(userId, password)
                    return@launch
                }

                when (val response = authenticationRepository.signIn(email, password)) {
                    is DataResult.Success -> {
                        // A successful sign-in with no user id ends quietly, and finally still
                        // clears loading.
                        val signedInUserId = authenticationRepository.getCurrentUserId() ?: return@launch
                        completeSignInSession(signedInUserId, password)
                        return@launch
                    }
                    is DataResult.Error -> {
                        // Only an error that is not a connectivity error, seen while the checker
                        // reports ONLINE, counts as a real rejection. Any other error falls
                        // through to the cached-session recovery below.
                        if (!isConnectivityError(response.message) && connectionChecker.status() == ConnectionStatus.ONLINE) {
                            handleError(response.message)
                            updateState {
                                it.copy(
                                    isLoggedIn = false,
                                    event = AuthenticationEvent.NavigateToAuth
                                )
                            }
                            return@launch
                        }
                    }
                }

                // The server could not be reached: fall back to the locally cached session, if any
                val recoveredUserId = authenticationRepository.getCurrentUserId()
                // Recovery needs both an authenticated SDK session and its user id; otherwise the
                // user gets a connection message.
                if (!authenticationRepository.isAuthenticated() || recoveredUserId == null) {
                    handleError("Can't reach Ora right now. Check your internet connection and try again.")
                    return@launch
                }

                // No password is passed here, so completeSignInSession keeps the previously
                // remembered one.
                completeSignInSession(recoveredUserId, password = null)
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: IllegalArgumentException) {
                // An IllegalArgumentException message is shown as given, with a credentials
                // message when it has none.
                handleError(exception.message ?: "Invalid Credentials")
            } catch (exception: Exception) {
                // Both branches show the exception's own message; only the fallback text differs.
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

    /**
     * Order matters. prepareSessionForSignIn may wipe another account's data and reset the screen
     * models before the new user's id is saved and its services start.
     */
    private suspend fun completeSignInSession(
        userId: String,
        password: String?
    ) {
        prepareSessionForSignIn(userId)
        userScreenModel.onAction(UserAction.ClearState)
        // lastKnownPassword, which completePasswordReset compares against, changes only for a
        // non-blank password; null or blank keeps the old value.
        updateState {
            it.copy(
                isLoggedIn = true,
                isLoading = false,
                currentUserId = userId,
                lastKnownPassword = password?.takeIf { p -> p.isNotBlank() } ?: it.lastKnownPassword,
            )
        }
        preferenceRepository.saveUserId(userId)
        // Unlike the start-up check, sign-in always makes the signed-in user the active operator.
        preferenceRepository.saveActiveOperatorId(userId)
        registerFcmToken(userId)
        recordUserActivity()
        // observeCurrentUser starts the monitor and heartbeat, and loadAuthSettings then restarts
        // the monitor with the business's loaded settings.
        observeCurrentUser()
        loadAuthSettings()
    }

    /**
     * Blank codes are ignored. Before the lookup, the previous result is cleared and the checking
     * flag is set; both are replaced once the lookup returns.
     */
    private fun checkSignupReferralCode(code: String) {
        if (code.isBlank()) return
        screenModelScope.launch {
            updateState { it.copy(signupReferralCheck = null, isCheckingSignupReferral = true) }
            val check = referralRepository.checkCodeBeforeSignUp(code.trim())
            updateState { it.copy(isCheckingSignupReferral = false, signupReferralCheck = check) }
        }
    }

    /**
     * The referral code arrives already trimmed, and onAction has turned a blank code into null.
     */
    private fun onSignUpClick(
        business: BusinessDomain,
        password: String,
        referralCode: String?,
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // Credentials are validated only when the business has a contact email. Any
                // IllegalArgumentException raised from here on is shown with its own message.
                business.contactEmail?.let { validate.validateCredentials(it, password) }
                val signUpResult =
                    authenticationRepository.signUp(business, password, referralCode)
                // Both the call and the payload's success flag must hold; any other result shows a
                // generic failure message.
                if (signUpResult is DataResult.Success && signUpResult.data.success) {
                    Logger.log(
                        "onSignUpClick: ${signUpResult.data.message}", "AuthScreenModel"
                    )
                    // Signs in right away with the same credentials; onSignInClick launches its
                    // own coroutine.
                    onSignInClick(business.contactEmail!!, password)
                } else {
                    handleError("Registration failed, please try again.")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: IllegalArgumentException) {
                handleError(
                    e.message ?: "Invalid Credentials"
                )
            } catch (e: Exception) {
                handleError(
                    e.message ?: "Error Signing Up"
                )
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Runs RegisterNewUserTask on screenModelScope with the new user, the optional role, this
     * model and the password.
     */
    private fun registerNewUser(
        newUser: UserDomain,
        password: String,
        roleDomain: RoleDomain?,
    ) {
        screenModelScope.launch {
            RegisterNewUserTask(newUser, roleDomain, this@AuthenticationScreenModel, password).run()
        }
    }

    /**
     * Saves the user id and the active operator id; on failure, queues a retry and reports an error.
     * @param activeOperatorId the operator whose data should be active on this device.
     *   Defaults to [userId].
     */
    internal suspend fun restoreSession(userId: String, activeOperatorId: String = userId) {
        // State is updated before the writes, so currentUserId is already set even when a write
        // then fails.
        try {
            updateState { it.copy(currentUserId = userId) }
            preferenceRepository.saveUserId(userId)
            preferenceRepository.saveActiveOperatorId(activeOperatorId)
        } catch (e: Exception) {
            retryManager.enqueue { restoreSession(userId, activeOperatorId) }
            handleError("Failed to restore session")
        }
    }

    private fun clearSession() {
        logOutAnyway()
    }

    /**
     * On success, the sent flag and the NavigateToResetPassword event are set together. Repository
     * errors and thrown exceptions are both shown with the same prefix.
     */
    private fun sendPasswordReset(email: String) {
        screenModelScope.launch {
            setLoading(true)
            clearErrorMessage()
            clearSuccessMessages()
            try {
                when (val result = authenticationRepository.sendResetPasswordLink(email)) {
                    is DataResult.Success -> {
                        updateState {
                            it.copy(
                                passwordResetEmailSent = true,
                                event = AuthenticationEvent.NavigateToResetPassword,
                            )
                        }
                    }

                    is DataResult.Error -> {
                        handleError(
                            "Error sending password reset email: ${result.message}"
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError(
                    "Error sending password reset email: ${e.message}"
                )
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Clears both reset flags, so the next request starts from a fresh confirmation.
     */
    private fun dismissPasswordResetConfirmation() {
        updateState { copy(navigateToResetPassword = false, passwordResetEmailSent = false) }
    }

    /**
     * Opening the recovery link only flags navigation; completePasswordReset clears the flag
     * again.
     */
    private fun onPasswordRecoveryLinkOpened() {
        updateState { copy(navigateToResetPassword = true) }
    }

    private fun completePasswordReset(newPassword: String) {
        screenModelScope.launch {
            setLoading(true)
            clearErrorMessage()
            clearSuccessMessages()
            try {
                // Checked locally before calling the server: a new password equal to the one
                // remembered at sign-in is rejected without a request.
                if (isSameAsRememberedPassword(newPassword)) {
                    handleError(
                        "Failed to update password: Your new password must be different from your current password."
                    )
                    return@launch
                }

                when (val result = authenticationRepository.updatePassword(newPassword)) {
                    is DataResult.Success -> {
                        // After a successful update, only the repository sign-out runs here, and
                        // the user is sent to the sign-in screen with a success message.
                        authenticationRepository.signOut()
                        updateState {
                            copy(
                                error = null,
                                navigateToResetPassword = false,
                                passwordResetEmailSent = false,
                                successMessage = "Password updated. Please sign in with your new password.",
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

    /**
     * Example: a message containing SAME_PASSWORD in any letter case becomes the friendly text;
     * any other message is returned unchanged.
     */
    private fun formatPasswordResetError(message: String): String {
        return if (message.contains("same_password", ignoreCase = true)) {
            "Your new password must be different from your current password."
        } else {
            message
        }
    }

    private fun isSameAsRememberedPassword(newPassword: String): Boolean {
        // With no remembered password, this check never blocks.
        val currentPassword = state.value.lastKnownPassword ?: return false
        return currentPassword == newPassword
    }

    /**
     * Asks before logging out when changes may be unsynced. Example: 3 pending changes open the
     * dialog showing 3. A failed count read opens it with logoutPendingCountUnknown set and a
     * count of 0. Zero pending changes, or no business id, log out at once.
     */
    internal fun signOut() {
        screenModelScope.launch {
            clearErrorMessage()
            clearSuccessMessages()
            val businessId = currentBusinessIdForLogout()
            if (businessId.isNotBlank()) {
                val pendingCount: Int? =
                    try {
                        syncEngine.getPendingChangesCount(businessId)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        Logger.logError(
                            "AuthenticationScreenModel: failed to read pending logout changes",
                            error
                        )
                        null
                    }
                if (signOutNeedsConfirmation(pendingCount)) {
                    updateState {
                        copy(
                            showLogoutSyncDialog = true,
                            logoutUnsyncedChangeCount = pendingCount ?: 0,
                            logoutPendingCountUnknown = pendingCount == null,
                            isSyncingBeforeLogout = false,
                            logoutErrorMessage = null
                        )
                    }
                    return@launch
                }
            }
            performLogout(preserveLastKnownAuthUserId = true)
        }
    }

    /**
     * Dialog choice that syncs first. The sync is bounded to 60 seconds, and whether it succeeds,
     * times out or fails, the logout still runs.
     */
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
                    // SyncAllForBusinessAction is the block, so withTimeoutOrNull runs
                    // syncEngine.syncAll and returns null if it takes longer than 60 seconds.
                    withTimeoutOrNull(60.seconds, SyncAllForBusinessAction(this@AuthenticationScreenModel, businessId))
                }.onFailure { error ->
                    // Logout proceeds even when the sync fails.
                    Logger.logError("AuthenticationScreenModel: sync before logout failed", error)
                }
            }

            // The dialog state is reset before logging out.
            updateState {
                copy(
                    showLogoutSyncDialog = false,
                    logoutUnsyncedChangeCount = 0,
                    isSyncingBeforeLogout = false,
                    logoutErrorMessage = null
                )
            }
            performLogout(preserveLastKnownAuthUserId = true)
        }
    }

    /**
     * Dialog choice that skips the sync; ClearSession uses it as well.
     */
    private fun logOutAnyway() {
        screenModelScope.launch {
            clearErrorMessage()
            clearSuccessMessages()
            updateState {
                copy(
                    showLogoutSyncDialog = false,
                    logoutUnsyncedChangeCount = 0,
                    isSyncingBeforeLogout = false,
                    logoutErrorMessage = null
                )
            }
            performLogout(preserveLastKnownAuthUserId = true)
        }
    }

    /**
     * Keeps the user signed in, counts the dismissal as activity and restarts the inactivity
     * monitor with the current settings.
     */
    private fun dismissLogoutConfirmation() {
        updateState {
            copy(
                showLogoutSyncDialog = false,
                logoutUnsyncedChangeCount = 0,
                logoutPendingCountUnknown = false
            )
        }
        recordUserActivity()
        restartSessionMonitoring()
    }


    /**
     * Order matters. The monitor and heartbeat stop first. isLoggingOut then makes
     * checkDeviceSession and onDeviceSignedOutRemotely return early. The device is marked signed
     * out before the auth session is destroyed.
     */
    private suspend fun performLogout(preserveLastKnownAuthUserId: Boolean) {
        sessionMonitorJob?.cancel()
        sessionMonitorJob = null

        stopDeviceHeartbeat()

        setLoading(true)
        updateState {
            it.copy(
                isLoggingOut = true,
                navigateToAuth = false,
                navigateToDashboard = false,
                error = null
            )
        }

        // Before the auth session is destroyed, tell the backend this device is signed out.
        // Best-effort and bounded: the sign-out must not hang on a slow/failing network.
        withTimeoutOrNull(MARK_DEVICE_SIGNED_OUT_TIMEOUT) {
            deviceSessionReporter.markSignedOut()
        }

        // A thrown sign-out becomes an Error result, so the wipe below still runs.
        val result = try {
            authenticationRepository.signOut()
        } catch (e: Exception) {
            Logger.logError("AuthenticationScreenModel: signOut threw", e)
            DataResult.Error(e.message ?: "Sign out failed")
        }

        // Local session data is wiped whether or not the server sign-out succeeded.
        clearSessionState(
            preserveLastKnownAuthUserId = preserveLastKnownAuthUserId,
            reason = "sign out"
        )

        // The analytics identity is reset only after a successful sign-out.
        if (result is DataResult.Success) {
            analyticsTracker.reset()
        }

        // Only success clears the user and routes to sign-in. On error the model stays logged in,
        // with isLoggingOut cleared.
        when (result) {
            is DataResult.Success -> {
                updateState {
                    it.copy(
                        currentUser = null,
                        isLoggedIn = false,
                        isLoggingOut = false,
                        navigateToAuth = true,
                        event = AuthenticationEvent.NavigateToAuth
                    )
                }
            }

            is DataResult.Error -> {
                updateState { it.copy(isLoggingOut = false) }
            }
        }

        setLoading(false)
    }

    /**
     * Wipes stored data first, then resets the user and business screen models so they drop the
     * old session's state.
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
        // The screen models are reset only when prepareForSignIn returns true.
        if (sessionDataWiper.prepareForSignIn(incomingUserId)) {
            resetSessionScreenModels()
        }
    }

    private fun resetSessionScreenModels() {
        userScreenModel.onAction(UserAction.ClearState)
        businessScreenModel.onAction(BusinessAction.ResetState)
    }

    /**
     * Prefers the business id held by the business screen model, then the stored one. With
     * neither, the result is blank and callers skip their pending-count and sync steps.
     */
    private suspend fun currentBusinessIdForLogout(): String {
        val businessState = businessScreenModel.state.value
        businessState.businessId?.let { return it }

        val savedId = preferenceRepository.readBusinessId().firstOrNull()
        return savedId.orEmpty()
    }

    /**
     * A null id makes this a no-op.
     */
    private fun registerFcmToken(userId: String?) {
        screenModelScope.launch {
            signedInReporter.registerFcmToken(userId ?: return@launch)
        }
    }

    // Clears the forced-logout notice.
    private fun clearForcedLogoutNotice(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            errorTitle = null,
            showErrorDialog = false,
        )

    /**
     * Only the password validation is recomputed; the field flags are left as they are.
     */
    private fun withRegistrationPasswordValidation(
        action: AuthenticationAction.ValidateRegistrationPassword,
        state: AuthenticationUiState
    ): AuthenticationUiState =
        state.copy(
            registrationPasswordValidation = validate.validateRegistrationPassword(
                action.password,
                action.confirmation
            ),
        )

    /**
     * Recomputes all four field flags from the action and leaves the password validation as it is.
     */
    private fun withRegistrationFieldsValidation(
        action: AuthenticationAction.ValidateRegistrationFields,
        state: AuthenticationUiState
    ): AuthenticationUiState =
        state.copy(
            registrationFirstNameValid = validate.validateFirstName(action.firstName),
            registrationLastNameValid = validate.validateLastName(action.lastName),
            registrationEmailValid = validate.validateRegistrationEmail(action.email),
            registrationPhoneValid = validate.validateRegistrationPhone(action.phone),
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

    /**
     * Runs from the finally block of initializeAuthentication and releases the wait in
     * restoreAuthSession.
     */
    private fun markInitialized(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            isInitializing = false,
        )

    // No session was found: forget the user and route to the auth flow.
    private fun noSessionState(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            isLoggedIn = false,
            currentUserId = null,
            navigateToAuth = true,
            event = AuthenticationEvent.NavigateToAuth
        )

    // An authenticated session was found: keep the user id and route to the dashboard.
    private fun authenticatedSessionState(
        userId: String,
        state: AuthenticationUiState
    ): AuthenticationUiState =
        state.copy(
            isLoggedIn = true,
            currentUserId = userId,
            navigateToAuth = false,
            event = AuthenticationEvent.NavigateToDashboard
        )

    private fun unauthenticatedState(state: AuthenticationUiState): AuthenticationUiState =
        state.copy(
            isLoggedIn = false,
            navigateToAuth = true,
            event = AuthenticationEvent.NavigateToAuth
        )

    /**
     * Precondition: outcome must be Loaded. loadAuthSettings calls this only in that branch, and
     * any other outcome would throw ClassCastException.
     */
    private fun withLoadedAuthSettings(
        outcome: AuthSettingsLoadOutcome,
        state: AuthenticationUiState
    ): AuthenticationUiState =
        state.copy(
            authSettings = (outcome as AuthSettingsLoadOutcome.Loaded).settings,
        )
    /** Waits until the start-up session check has finished. */
    suspend fun restoreAuthSession() {
        // Suspends until a state with isInitializing false is seen, and returns at once if the
        // current state already matches.
        state.first { !it.isInitializing }
    }

    private suspend fun initializeAuthentication() {
        updateState { markInitializing(it) }
        try {
            // sdkReady is true only if awaitReady finishes within 3 seconds. On timeout, the
            // status check allows the stored and last-known identities.
            val sdkReady = withTimeoutOrNull(AUTH_READY_TIMEOUT_MS) { authenticationRepository.awaitReady() }
            Logger.log("AuthenticationScreenModel: initializeAuthentication sdkReady=${sdkReady != null} (timeout=3000ms) isConnected=${networkMonitor.isConnected.value}", "AuthScreenModel")

            checkAuthenticationStatus(sdkReady = sdkReady != null)
            // Runs after the status check so it sees the user id that check resolved, fallback
            // included.
            observeCurrentUser()
        } catch (e: Exception) {
            Logger.logError("AuthenticationScreenModel: initializeAuthentication threw, will retry", e)
            // The retry reruns the whole start-up, including the readiness wait.
            retryManager.enqueue { initializeAuthentication() }
        } finally {
            // Runs even when a retry was enqueued, so isInitializing briefly reads false until the
            // retry sets it true again.
            updateState { markInitialized(it) }
        }
    }
}

