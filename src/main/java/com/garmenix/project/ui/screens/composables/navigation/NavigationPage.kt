/*
 * Hosts the signed-in app shell: a Voyager screen that gathers business, authentication and user
 * state from Koin-provided screen models and services, runs the startup and reconnection loads,
 * and decides what fills the window. Content owns the local flags (start screen, retry count,
 * biometric and PIN dialog state). It hands them, with callbacks that write them back, to
 * NavigationDialogs for the overlays and to ApprovedScreen for the body. ApprovedScreen checks its
 * gates in order: business recovery, blocking bootstrap sync, and the pre-navigator loading or
 * failure view. Only after those does it show a plain Navigator or a TabNavigator, rebuilt
 * whenever the user, role or business changes. The start screen comes from AccessManagerUseCase
 * once a user role is known, and a chain of up to three automatic passes keeps reloading users
 * until then.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.SubscriptionStateMonitor
import com.garmenix.project.data.sync.RealtimeSyncBridge
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.data.sync.models.SyncState
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.BiometricUnlockEnabler
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.isBiometricAvailable
import com.garmenix.project.ui.screens.composables.common.isBiometricEnrollable
import com.garmenix.project.ui.screens.composables.common.rememberBiometricEnrollmentLauncher
import com.garmenix.project.ui.screens.composables.common.rememberBiometricPrompt
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.tab.CurrentTab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.services.NotificationNavigationRouter
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.domain.services.ProfileTabIntentRouter
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessSelectionScreen
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.BiometricSetupPrompt
import com.garmenix.project.ui.screens.composables.common.OfflineBanner
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.composables.navigation.tabs.PrimaryTabs
import com.garmenix.project.ui.screens.profile.composables.userManagement.UserSwitchDialog
import com.garmenix.project.ui.screens.user.UserUiState

/**
 * Per-screen state lives inside Content through remember and rememberSaveable, so the class itself
 * holds only the retry limit.
 */
class NavigationPage : Screen {

    /**
     * Voyager shell for the navigation and the top-level dialogs. Wires the screen
     * models, sync state and biometric/PIN flows into [NavigationDialogs] and [ApprovedScreen].
     */
    @Composable
    override fun Content() {
        // Voyager scopes these screen models to this screen, so they keep their state across
        // recompositions of Content while NavigationPage stays on the stack.
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()

        // Sync Engine
        val syncEngine: SyncEngine = koinInject()
        // Started and stopped by the business-id effect below.
        val realtimeSyncBridge: RealtimeSyncBridge = koinInject()
        val networkMonitor: NetworkMonitor = koinInject()
        val subscriptionMonitor: SubscriptionStateMonitor = koinInject()
        // Records whether the biometric setup question was asked; the prompt effect reads it, and
        // the prompt callbacks and the skip action write it.
        val onboardingManager: OnboardingPreferenceManager = koinInject()
        val biometricUnlockEnabler: BiometricUnlockEnabler = koinInject()
        // Remembered without keys, so one instance serves every role lookup and tab decision for
        // the life of this composition.
        val accessManagerUseCase = remember { AccessManagerUseCase() }
        // Both capability checks are read during composition; the setup effect and the enable
        // callback use them to choose between prompting, enrolling or doing nothing.
        val deviceHasBiometrics = isBiometricAvailable()
        val deviceCanEnrollBiometrics = isBiometricEnrollable()
        val coroutineScope = rememberCoroutineScope()

        val businessState by businessScreenModel.state.collectAsState()
        // The State holder is kept alongside the delegated value because handleAuthenticationEvent
        // receives it and can read the latest value after suspending, whereas a captured snapshot
        // would not change.
        val authStateHolder = authenticationScreenModel.state.collectAsState()
        val authState by authStateHolder
        val userState by userScreenModel.state.collectAsState()
        // Only a bootstrap sync that cannot continue offline blocks the UI.
        val syncStateFlow: Flow<SyncState?> = remember(syncEngine) {
            syncEngine.syncState
                .map { state -> state.takeIf { it.isBlockingBootstrapSync && !it.canContinueOffline } }
                .distinctUntilChanged()
        }
        // The initial value applies the same predicate to the current StateFlow value, so the very
        // first frame already shows the sync screen if a blocking bootstrap sync is under way.
        val blockingSyncState by syncStateFlow.collectAsState(
            initial = syncEngine.syncState.value.takeIf { it.isBlockingBootstrapSync && !it.canContinueOffline },
        )
        val isConnected by networkMonitor.isConnected.collectAsState()

        // Null until the flow first emits; ApprovedScreen uses only its name, and the
        // role-observation effect below waits for it to be non-null.
        val activeBusiness by businessScreenModel.activeBusinessFlow.collectAsState(initial = null)

        // currentOrThrow fails if this screen is composed outside a Voyager Navigator; this outer
        // navigator is the one used to replace the whole page, for example with
        // BusinessSelectionScreen.
        val navigator: Navigator = LocalNavigator.currentOrThrow

        // Both buttons are disabled while the pre-logout sync runs, so neither sign-out path can
        // be started twice; dismissing the dialog sends DismissLogoutConfirmation.
        if (authState.showLogoutSyncDialog) {
            AlertDialog(
                onDismissRequest = {
                    authenticationScreenModel.onAction(AuthenticationAction.DismissLogoutConfirmation)
                },
                confirmButton = {
                    TextButton(
                        onClick = { authenticationScreenModel.onAction(AuthenticationAction.SyncThenLogout) },
                        enabled = !authState.isSyncingBeforeLogout,
                    ) {
                        Text(if (authState.isSyncingBeforeLogout) "Syncing..." else "Sync then sign out")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = { authenticationScreenModel.onAction(AuthenticationAction.LogOutAnyway) },
                        enabled = !authState.isSyncingBeforeLogout,
                    ) {
                        Text("Sign out anyway")
                    }
                },
                title = { Text("Unsynced changes") },
                text = {
                    Text(
                        text = if (authState.logoutPendingCountUnknown) {
                            "Ora couldn't check whether everything has synced. Signing out removes this device's copy of your data, so sync now first."
                        } else {
                            "You have " + authState.logoutUnsyncedChangeCount +
                                " pending changes. Sync now before signing out, or sign out anyway."
                        },
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
            )
        }

        // Picks the user to observe in priority order: a chosen operator, then the loaded active
        // user, then the authenticated account. For example, with no operator picked and no active
        // user loaded yet, the auth user id is used.
        val observedUserId = userState.activeOperatorId
            ?: userState.currentActiveUser?.userId
            ?: authState.currentUserId

        // Plain remember: startScreen is lost on state restoration and recomputed by the role
        // effect, while navigatorMounted below survives restoration.
        var startScreen by remember { mutableStateOf<Screen?>(null) }
        // Once a start screen exists the Navigator stays mounted, also across state restoration.
        var navigatorMounted by rememberSaveable { mutableStateOf(false) }
        // Set during composition and never reset in this code, so once true the loading view is
        // not shown again; if restoration brings back navigatorMounted without startScreen,
        // ApprovedScreen draws nothing until the role effect sets it.
        if (startScreen != null) navigatorMounted = true
        // Holds the business id for which the one-time startup user fetch was already sent, so the
        // observation effect fetches at most once per business id while this composition lives.
        var repairedStartupBusinessId by remember { mutableStateOf<String?>(null) }
        // Key of the retry effect; counts finished automatic passes from 0 up to MAX_AUTO_RETRIES
        // and is read by the loading screen to show progress and to detect failure.
        var autoRetryCount by remember { mutableStateOf(0) }

        var showBiometricSetupPrompt by remember { mutableStateOf(false) }
        // The first callback enables biometric unlock and then records that setup was asked, in
        // that order inside one coroutine. The second, which ignores its single argument, only
        // records the question. Both hide the prompt at once without waiting for the coroutine.
        val biometricSetupPrompt = rememberBiometricPrompt(
            {
                coroutineScope.launch {
                    biometricUnlockEnabler.enable()
                    onboardingManager.markBiometricSetupAsked()
                }
                showBiometricSetupPrompt = false
            },
            { _ ->
                coroutineScope.launch { onboardingManager.markBiometricSetupAsked() }
                showBiometricSetupPrompt = false
            },
        )
        // The callback handed to the enrollment launcher opens the same biometric prompt, so a
        // device that can only enroll still ends in the same enable path.
        val launchBiometricEnrollment = rememberBiometricEnrollmentLauncher {
            biometricSetupPrompt()
        }

        // PIN verification gate before switching to a protected user
        var showPinVerification by remember { mutableStateOf(false) }
        // The user waiting on PIN entry; it is set together with showPinVerification and cleared
        // with it on dismiss or on successful verification.
        var pendingTargetUser by remember { mutableStateOf<UserDomain?>(null) }

        // Keyed on the event, so each new non-null event runs the handler once; a null event means
        // nothing is pending and returns early.
        LaunchedEffect(authState.event) {
            authState.event ?: return@LaunchedEffect
            handleAuthenticationEvent(navigator, authenticationScreenModel, authStateHolder)
        }

        // Opens operator selection when a business and a signed-in account exist, no operator is
        // chosen, the user list has finished loading and holds more than one user; with exactly
        // one user no dialog appears. authState.currentUserId is read but is not a key, so a
        // change to it alone does not re-run this check.
        LaunchedEffect(
            userState.activeOperatorId,
            businessState.businessId,
            userState.usersList.size,
            userState.isLoading,
        ) {
            if (businessState.businessId == null || authState.currentUserId == null) return@LaunchedEffect
            if (userState.activeOperatorId == null && !userState.isLoading && userState.usersList.size > 1) {
                userScreenModel.onAction(UserAction.ToggleOperatorSelectionDialog(true))
            }
        }

        // Observes the chosen user under the current business; either key restarts it, so
        // switching business re-observes under the new id.
        LaunchedEffect(observedUserId, businessState.businessId) {
            val businessId = businessState.businessId ?: return@LaunchedEffect
            if (observedUserId != null) {
                userScreenModel.onAction(UserAction.ObserveUser(observedUserId, businessId))
            }
            // Startup repair: when no active user is loaded yet, the business's users are fetched
            // once; the id is recorded before the fetch so later re-runs for the same business
            // skip it.
            if (repairedStartupBusinessId != businessId && userState.currentActiveUser == null) {
                repairedStartupBusinessId = businessId
                userScreenModel.onAction(UserAction.FetchUsers(businessId))
            }
        }

        // Also keyed on the active business's membership role, so a role change for the same user
        // re-observes it; falls back to the auth user id and waits while activeBusiness is still
        // null.
        LaunchedEffect(observedUserId, activeBusiness?.businessId, activeBusiness?.membershipRoleId) {
            val business = activeBusiness ?: return@LaunchedEffect
            val userId = observedUserId ?: authState.currentUserId ?: return@LaunchedEffect
            userScreenModel.onAction(UserAction.ObserveUser(userId, business.businessId))
        }

        // Runs on first composition and on every connectivity change; only the online case acts,
        // refetching users and re-observing the user so data missed while offline is reloaded.
        LaunchedEffect(isConnected) {
            if (!isConnected) return@LaunchedEffect
            val businessId = businessState.businessId ?: return@LaunchedEffect
            userScreenModel.onAction(UserAction.FetchUsers(businessId))
            if (observedUserId != null) {
                userScreenModel.onAction(UserAction.ObserveUser(observedUserId, businessId))
            }
        }

        LaunchedEffect(businessState.businessId) {
            // A null business id stops every sync; a set id starts sync for it.
            val active = businessState.businessId
            if (active != null) realtimeSyncBridge.start(active) else realtimeSyncBridge.stopAll()
        }

        // Feed active user's role to AccessManagerUseCase on every switch
        LaunchedEffect(userState.userRole?.roleId, userState.currentActiveUser?.userId) {
            // A null role keeps the previous startScreen rather than clearing it; a new role id or
            // user id recomputes the default screen for that role.
            val role = userState.userRole ?: return@LaunchedEffect
            startScreen = accessManagerUseCase.getDefaultScreen(role)
        }

        // Offers biometric setup at most once per change of active user id, and only when the
        // device can authenticate or enroll, biometrics are not already enabled and the question
        // was never asked before.
        LaunchedEffect(userState.currentActiveUser?.userId) {
            val user = userState.currentActiveUser ?: return@LaunchedEffect
            if (!deviceHasBiometrics && !deviceCanEnrollBiometrics) return@LaunchedEffect
            if (authState.authSettings.biometricEnabled) return@LaunchedEffect
            if (onboardingManager.hasAskedBiometricSetup()) return@LaunchedEffect
            showBiometricSetupPrompt = true
        }

        // Retries the startup loads until a start screen is resolved.
        LaunchedEffect(autoRetryCount) {
            // Each pass waits for the users load to settle and then bumps autoRetryCount, which is
            // this effect's key, so the passes chain. Counts 0, 1 and 2 each issue a load and count 3 stops, which gives
            // three automatic attempts. The chain also stops as soon as startScreen is set.
            if (startScreen != null || autoRetryCount >= MAX_AUTO_RETRIES) return@LaunchedEffect
            val businessId = businessState.businessId
            // Prefers the authenticated account id, unlike observedUserId, which prefers a chosen
            // operator.
            val userId = authState.currentUserId ?: userState.currentActiveUser?.userId
            if (businessId != null) {
                userScreenModel.onAction(UserAction.FetchUsers(businessId))
                if (userId != null) {
                    userScreenModel.onAction(UserAction.ObserveUser(userId, businessId))
                }
            } else {
                // Without a business id there is nothing to fetch users for, so the pass retries
                // loading the active business instead.
                businessScreenModel.onAction(BusinessAction.RetryActiveBusinessLoad)
            }
            // Suspends until the user state reports not loading; if it already does, first returns
            // at once and the pass ends immediately, moving straight to the next count.
            userScreenModel.state.first { !it.isLoading }
            autoRetryCount += 1
        }

        // Arguments are positional; the lambdas in order handle biometric enable, biometric skip,
        // closing operator selection, choosing a user, dismissing the PIN dialog and the PIN
        // result.
        NavigationDialogs(
            userState,
            authState,
            businessState,
            showBiometricSetupPrompt,
            showPinVerification,
            pendingTargetUser,
            {
                // Prefers the system prompt when biometrics are available, otherwise launches
                // enrollment; with neither capability nothing happens, and the setup effect above
                // never shows the prompt in that case.
                if (deviceHasBiometrics) {
                    biometricSetupPrompt()
                } else if (deviceCanEnrollBiometrics) {
                    launchBiometricEnrollment()
                }
            },
            {
                // Hides the prompt at once and records the question in the background so it is not
                // offered again.
                showBiometricSetupPrompt = false
                coroutineScope.launch { onboardingManager.markBiometricSetupAsked() }
            },
            { userScreenModel.onAction(UserAction.ToggleOperatorSelectionDialog(false)) },
            { targetUser: UserDomain ->
                if (targetUser.pin.isNullOrBlank()) {
                    // A user with a null or blank PIN is switched to directly; any other user is
                    // held as pendingTargetUser behind the PIN dialog.
                    userScreenModel.onAction(UserAction.SwitchUser(targetUser))
                } else {
                    pendingTargetUser = targetUser
                    showPinVerification = true
                }
            },
            {
                showPinVerification = false
                pendingTargetUser = null
            },
            { isVerified: Boolean ->
                if (isVerified) {
                    // Only a true result switches and closes; a false result leaves the dialog
                    // open with the pending user kept.
                    pendingTargetUser?.let { userScreenModel.onAction(UserAction.SwitchUser(it)) }
                    showPinVerification = false
                    pendingTargetUser = null
                }
            },
            userScreenModel,
        )

        // The last argument is the recovery callback: it resets autoRetryCount to 0, which
        // relaunches the automatic chain when the count was above zero, and also issues one load
        // straight away.
        ApprovedScreen(
            blockingSyncState,
            activeBusiness?.name,
            businessState,
            authState,
            userState,
            startScreen,
            navigatorMounted,
            autoRetryCount,
            isConnected,
            accessManagerUseCase,
            authenticationScreenModel,
            syncEngine,
            navigator,
            {
                autoRetryCount = 0
                val businessId = businessState.businessId
                val userId = authState.currentUserId ?: userState.currentActiveUser?.userId
                if (businessId != null) {
                    userScreenModel.onAction(UserAction.FetchUsers(businessId))
                    if (userId != null) {
                        userScreenModel.onAction(UserAction.ObserveUser(userId, businessId))
                    }
                } else {
                    businessScreenModel.onAction(BusinessAction.RetryActiveBusinessLoad)
                }
            },
        )
    }

    override val key: String
        get() = super.key

    companion object {
        /**
         * Limit for the retry effect; PreNavigatorLoadingScreen keeps its own local copy of the
         * same value, 3.
         */
        private const val MAX_AUTO_RETRIES = 3
    }
}

/**
 * Draws overlays purely from the flags and state passed in and sends every choice back through the
 * callbacks, so Content keeps ownership of all dialog state.
 */
@Composable
fun NavigationDialogs(
    userState: UserUiState,
    authState: AuthenticationUiState,
    businessState: BusinessUiState,
    showBiometricSetupPrompt: Boolean,
    showPinVerification: Boolean,
    pendingTargetUser: UserDomain?,
    onBiometricEnable: () -> Unit,
    onBiometricSkip: () -> Unit,
    onDismissOperatorSelection: () -> Unit,
    onUserSwitch: (UserDomain) -> Unit,
    onPinDismiss: () -> Unit,
    onPinVerified: (Boolean) -> Unit,
    userScreenModel: UserScreenModel
) {
    if (showBiometricSetupPrompt) {
        BiometricSetupPrompt(
            onEnableClick = onBiometricEnable,
            onSkipClick = onBiometricSkip
        )
    }

    // The dialog flag alone is not enough; a business id must also be set.
    if (userState.showOperatorSelectionDialog && businessState.businessId != null) {
        // Keeps only users of the current business whose status name is exactly "Active";
        // remembered per user list and business id so the filter reruns only when those change.
        val businessUsers = remember(userState.usersList, businessState.businessId) {
            userState.usersList.filter {
                it.businessId == businessState.businessId && it.userStatus.name == "Active"
            }
        }

        // With no matching users the dialog stays hidden even though its flag is set.
        if (businessUsers.isNotEmpty()) {
            // Falls back to the first eligible user as the current one when no active user is
            // loaded.
            val currentUser = userState.currentActiveUser ?: businessUsers.first()
            UserSwitchDialog(
                currentUser = currentUser,
                availableUsers = businessUsers,
                onDismiss = onDismissOperatorSelection,
                onUserSwitch = onUserSwitch,
                rolesCache = userState.rolesCache
            )
        }
    }

    // Both conditions are checked, so the PIN dialog cannot open without a user to verify.
    if (showPinVerification && pendingTargetUser != null) {
        PinVerificationDialog(
            onDismiss = onPinDismiss,
            onPinVerified = onPinVerified,
            userState = userState,
            onUserAction = userScreenModel::onAction,
            user = pendingTargetUser,
            authState = authState
        )
    }
}

/**
 * Picks the body by checking gates in a fixed order and returning after the first that applies:
 * business recovery, blocking sync, the pre-navigator screen, then the navigators. Reordering them
 * changes which view wins when several apply at once.
 */
@Composable
fun ApprovedScreen(
    blockingSyncState: SyncState?,
    businessName: String?,
    businessState: BusinessUiState,
    authState: AuthenticationUiState,
    userState: UserUiState,
    startScreen: Screen?,
    navigatorMounted: Boolean,
    autoRetryCount: Int,
    isConnected: Boolean,
    accessManagerUseCase: AccessManagerUseCase,
    authenticationScreenModel: AuthenticationScreenModel,
    syncEngine: SyncEngine,
    navigator: Navigator,
    onRetryRecovery: () -> Unit
) {
    // Routers are injected here; their pending flows are kept as State objects so the routing
    // helpers can read the latest value after they start.
    val inventoryTabIntentRouter: InventoryTabIntentRouter = koinInject()
    val profileTabIntentRouter: ProfileTabIntentRouter = koinInject()
    val storeCreditUseRouter: StoreCreditUseRouter = koinInject()
    val pendingStoreCreditUseState = storeCreditUseRouter.pendingOpen.collectAsState()
    val pendingStoreCreditUse by pendingStoreCreditUseState
    val customerOrderRouter: CustomerOrderRouter = koinInject()
    val pendingCustomerOrderState = customerOrderRouter.pending.collectAsState()
    val pendingCustomerOrder by pendingCustomerOrderState

    val recoveryMessage = businessState.errorMessage
    // Recovery applies only when opening failed with no business id; an error message while a
    // business id is set does not block the body.
    if (!recoveryMessage.isNullOrBlank() && businessState.businessId == null) {
        BusinessRecoveryState(
            title = "Unable To Open Business",
            message = "We couldn't finish opening this business. Try again or dismiss.",
            onRetry = onRetryRecovery,
            onDismiss = {
                if (businessState.businesses.size > 1) {
                    // replace swaps NavigationPage for the selection screen on the outer navigator
                    // so another business can be picked; with one business or none, dismissing
                    // signs out instead.
                    navigator.replace(BusinessSelectionScreen())
                } else {
                    authenticationScreenModel.onAction(AuthenticationAction.SignOut)
                }
            }
        )
        return
    }

    // Retry starts a full sync for the current business; with no business id the retry does
    // nothing.
    if (blockingSyncState != null) {
        SyncProgressScreen(
            state = blockingSyncState,
            onRetry = {
                businessState.businessId?.let { syncEngine.syncAllAsync(it) }
            },
            businessName = businessName
        )
        return
    }

    // Tested before startScreen because navigatorMounted stays true once set, so later role
    // reloads keep the navigators instead of falling back to the loading view.
    if (!navigatorMounted) {
        PreNavigatorLoadingScreen(
            userState = userState,
            businessState = businessState,
            autoRetryCount = autoRetryCount,
            authenticationScreenModel = authenticationScreenModel,
            navigator = navigator,
            onRetryRecovery = onRetryRecovery
        )
        return
    }

    // Mounted but without a start screen, as after state restoration, nothing is drawn until the
    // role effect supplies one.
    val initialScreen = startScreen ?: return
    // A null tab means the start screen belongs to no primary tab, which forces the single-screen
    // layout.
    val initialTab = PrimaryTabs.defaultTabFor(initialScreen)
    // Kitchen roles always get the single-screen layout, with neither bottom bar nor rail,
    // whatever their start screen.
    val hideNavigationChrome =
        userState.userRole?.roleName == DomainPredefinedRole.KITCHEN || initialTab == null

    // Handle pending notification navigation
    // Supports both tabbed and single-screen modes
    val notificationNavigationRouter: NotificationNavigationRouter = koinInject()
    val pendingNotificationTargetState = notificationNavigationRouter.pendingTarget.collectAsState()
    val pendingNotificationTarget by pendingNotificationTargetState
    // Passed only to the tabbed notification handler; the single-screen path does not use it.
    val rootNavigator = LocalRootNavigator.current
    
    Box(modifier = Modifier.fillMaxSize()) {
    
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // At 600 dp and wider the rail replaces the bottom bar; both Crossfades below switch on
        // this flag.
        val isExpandedScreen = maxWidth >= 600.dp
        // Any change of user, role or business disposes the whole navigator subtree and builds a
        // new one from initialScreen, so back stacks and tab state are not carried across.
        key(userState.currentActiveUser?.userId, userState.userRole?.roleId, businessState.businessId) {
            if (hideNavigationChrome) {
                Navigator(initialScreen) { innerNavigator ->
                    // Handle notification navigation for roles without navigation chrome
                    LaunchedEffect(pendingNotificationTarget, userState.userRole?.roleId) {
                        // Re-runs when the pending target or the role changes; the State object is
                        // passed so the handler sees the current target rather than the value that
                        // started the effect.
                        approvedScreenPushNotification(
                            userState = userState,
                            accessManagerUseCase = accessManagerUseCase,
                            innerNavigator = innerNavigator,
                            notificationRouter = notificationNavigationRouter,
                            pendingNotificationTarget = pendingNotificationTargetState
                        )
                    }
                    
                    Scaffold { innerPadding ->
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(innerPadding)
                                .consumeWindowInsets(innerPadding)
                        ) {
                            // The banner sits above the content and takes its own height; the Row
                            // below fills the remainder through weight.
                            OfflineBanner(isOffline = !isConnected)
                            Row(
                                modifier = Modifier.weight(1f)
                            ) {
                                Box(modifier = Modifier.fillMaxSize()) {
                                    CurrentScreen()
                                }
                            }
                        }
                    }
                }
            } else {
                // Starts on the start screen's tab; the three effects below route store-credit,
                // customer-order and notification requests into this tab navigator.
                TabNavigator(tab = initialTab) { tabNavigator ->
                    val routedStoreCreditUse = pendingStoreCreditUse
                    // Keyed on the value read in this composition, so each new pending
                    // store-credit request runs the routing helper once.
                    LaunchedEffect(routedStoreCreditUse) {
                        approvedScreenCatalogStoreCredit(
                            tabNavigator = tabNavigator,
                            pendingStoreCreditUse = pendingStoreCreditUseState
                        )
                    }

                    val routedCustomerOrder = pendingCustomerOrder
                    // Same pattern for customer orders: a new pending value restarts the effect,
                    // with the live State passed along.
                    LaunchedEffect(routedCustomerOrder) {
                        approvedScreenCatalogCustomerOrder(
                            tabNavigator = tabNavigator,
                            pendingCustomerOrder = pendingCustomerOrderState
                        )
                    }

                    // Handle notification navigation for tabbed roles
                    LaunchedEffect(pendingNotificationTarget, userState.userRole?.roleId) {
                        // Unlike the single-screen path, this handler also gets the inventory and
                        // profile intent routers and the root navigator.
                        approvedScreenNotificationTab(
                            userState = userState,
                            accessManagerUseCase = accessManagerUseCase,
                            tabNavigator = tabNavigator,
                            inventoryTabIntentRouter = inventoryTabIntentRouter,
                            profileTabIntentRouter = profileTabIntentRouter,
                            rootNavigator = rootNavigator,
                            notificationRouter = notificationNavigationRouter,
                            pendingNotificationTarget = pendingNotificationTargetState
                        )
                    }
                    
                    // When expanded (tablet/desktop), show navigation rail instead of bottom bar
                    // When compact (phone), show bottom navigation bar
                    Scaffold(
                        bottomBar = {
                            Crossfade(targetState = isExpandedScreen) { isExpanded ->
                                if (!isExpanded) {
                                    // The bottom bar needs a role to decide its tabs; with no role
                                    // it stays empty.
                                    userState.userRole?.let { userRole ->
                                        BottomNavigationSection(tabNavigator, userRole, accessManagerUseCase)
                                    }
                                }
                            }
                        }
                    ) { innerPadding ->
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(innerPadding)
                                .consumeWindowInsets(innerPadding)
                        ) {
                            OfflineBanner(isOffline = !isConnected)
                            Row(
                                modifier = Modifier.weight(1f)
                            ) {
                                // Collapsible/Expandable Navigation Rail for tablet/desktop
                                Crossfade(targetState = isExpandedScreen) { isExpanded ->
                                    if (isExpanded) {
                                        // The sign-out lambda is remembered per screen model, so
                                        // the rail receives the same instance across
                                        // recompositions.
                                        userState.userRole?.let { userRole ->
                                            val onSignOut = remember(authenticationScreenModel) {
                                                { authenticationScreenModel.onAction(AuthenticationAction.SignOut) }
                                            }
                                            ExpandableNavigationRail(
                                                tabNavigator = tabNavigator,
                                                role = userRole,
                                                accessManager = accessManagerUseCase,
                                                onLogout = onSignOut,
                                                isLoggingOut = authState.isLoggingOut,
                                                businessState = businessState,
                                                currentUser = userState.currentActiveUser
                                            )
                                        }
                                    }
                                }
                                Box(modifier = Modifier.fillMaxSize()) {
                                    // Shows the current tab's content beside the rail on expanded
                                    // widths, or alone on compact ones.
                                    CurrentTab()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    }
}

/**
 * Shown until the navigators first mount. It becomes the recovery view once the automatic passes
 * are spent, loading has stopped and either the active user or its role is still missing;
 * otherwise it shows a spinner with a message for the current stage.
 */
@Composable
private fun PreNavigatorLoadingScreen(
    userState: UserUiState,
    businessState: BusinessUiState,
    autoRetryCount: Int,
    authenticationScreenModel: AuthenticationScreenModel,
    navigator: Navigator,
    onRetryRecovery: () -> Unit
) {
    val maxAutoRetries = 3
    // Example: after three passes autoRetryCount is 3, and if loading has stopped with the role
    // still null, userLoadFailed becomes true. While isLoading is true it stays false, so a load
    // in flight always shows the spinner.
    val userLoadFailed = (userState.currentActiveUser == null || userState.userRole == null) &&
        autoRetryCount >= maxAutoRetries && !userState.isLoading
    if (userLoadFailed) {
        BusinessRecoveryState(
            title = "Unable To Open Business",
            message = "We couldn't finish opening this business. Try again or dismiss.",
            onRetry = onRetryRecovery,
            onDismiss = {
                if (businessState.businesses.size > 1) {
                    navigator.replace(BusinessSelectionScreen())
                } else {
                    authenticationScreenModel.onAction(AuthenticationAction.SignOut)
                }
            }
        )
        return
    }
    // Branches are checked in order. With no active user and loading stopped, count 1 reads (2/3)
    // and count 2 reads (3/3); at count 0 the role branch or the plain dashboard text appears
    // instead.
    val loadingMessage = when {
        !userState.isLoading && userState.currentActiveUser == null && autoRetryCount > 0 -> "Connecting to your business... (${autoRetryCount + 1}/$maxAutoRetries)"
        userState.userRole == null -> "Loading access and dashboard..."
        else -> "Loading dashboard..."
    }
    LoadingContent(loadingMessage)
}

@Composable
private fun LoadingContent(message: String) {
    // Centered spinner with one status line beneath it, 16 dp apart, filling the available space.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
