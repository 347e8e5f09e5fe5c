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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

class NavigationPage : Screen {

    /**
     * Voyager shell for the navigation and the top-level dialogs. Wires the screen
     * models, sync state and biometric/PIN flows into [NavigationDialogs] and [ApprovedScreen].
     */
    @Composable
    override fun Content() {
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()

        // Sync Engine
        val syncEngine: SyncEngine = koinInject()
        val realtimeSyncBridge: RealtimeSyncBridge = koinInject()
        val networkMonitor: NetworkMonitor = koinInject()
        val subscriptionMonitor: SubscriptionStateMonitor = koinInject()
        val onboardingManager: OnboardingPreferenceManager = koinInject()
        val biometricUnlockEnabler: BiometricUnlockEnabler = koinInject()
        // Remembered so resolveStartScreen and ApprovedScreen share one instance across
        // recompositions.
        val accessManagerUseCase = remember { AccessManagerUseCase() }
        val deviceHasBiometrics = isBiometricAvailable()
        val deviceCanEnrollBiometrics = isBiometricEnrollable()
        val coroutineScope = rememberCoroutineScope()

        val businessState by businessScreenModel.state.collectAsState()
        val authState by authenticationScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        // Only a bootstrap sync that cannot continue offline blocks the UI.
        val syncStateFlow: Flow<SyncState?> = remember(syncEngine) {
            syncEngine.syncState
                .map { state -> state.takeIf { it.isBlockingBootstrapSync && !it.canContinueOffline } }
                .distinctUntilChanged()
        }
        // The initial value uses the same predicate as the flow, so the first frame already agrees
        // with the blocking state.
        val blockingSyncState by syncStateFlow.collectAsState(
            initial = syncEngine.syncState.value.takeIf { it.isBlockingBootstrapSync && !it.canContinueOffline },
        )
        val isConnected by networkMonitor.isConnected().collectAsState()

        val activeBusiness by businessScreenModel.activeBusinessFlow.collectAsState(initial = null)

        val navigator: Navigator = LocalNavigator.currentOrThrow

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

        // Precedence is: chosen operator, then the active user, then the signed-in account.
        val observedUserId = userState.activeOperatorId
            ?: userState.currentActiveUser?.userId
            ?: authState.currentUserId

        var startScreen by remember { mutableStateOf<Screen?>(null) }
        // Once a start screen exists the Navigator stays mounted, also across state restoration.
        var navigatorMounted by rememberSaveable { mutableStateOf(false) }
        // This only ever flips to true. startScreen is plain remember and comes back null after
        // state restoration, but the saved flag keeps the Navigator mounted in that case.
        if (startScreen != null) navigatorMounted = true
        var repairedStartupBusinessId by remember { mutableStateOf<String?>(null) }
        var autoRetryCount by remember { mutableStateOf(0) }

        var showBiometricSetupPrompt by remember { mutableStateOf(false) }
        val biometricSetupPrompt = rememberBiometricPrompt(
            {
                coroutineScope.launch {
                    biometricUnlockEnabler.enable()
                    onboardingManager.onBiometricSetupComplete()
                }
                // The flag is cleared at once, without waiting for enable() and onboarding
                // completion to finish in the coroutine.
                showBiometricSetupPrompt = false
            },
            { _ ->
                coroutineScope.launch { onboardingManager.onBiometricSetupComplete() }
                showBiometricSetupPrompt = false
            },
        )
        // After enrollment returns, the prompt runs so the new biometric can be confirmed.
        val launchBiometricEnrollment = rememberBiometricEnrollmentLauncher {
            biometricSetupPrompt()
        }

        // PIN verification gate before switching to a protected user
        var showPinVerification by remember { mutableStateOf(false) }
        var pendingTargetUser by remember { mutableStateOf<UserDomain?>(null) }

        LaunchedEffect(authState.event) {
            // A null event is ignored. The effect reruns whenever the event instance changes.
            val event = authState.event ?: return@LaunchedEffect
            authenticationScreenModel.handleEvent(navigator, event)
        }

        LaunchedEffect(
            userState.activeOperatorId,
            businessState.businessId,
            userState.usersList.size,
            userState.isLoading,
        ) {
            // Both a business and a signed-in user are required before an operator can be chosen.
            if (businessState.businessId == null || authState.currentUserId == null) return@LaunchedEffect
            // The operator picker opens only when no operator is chosen, loading has finished and
            // there is more than one user. A single user never sees it.
            if (userState.activeOperatorId == null && !userState.isLoading && userState.usersList.size > 1) {
                userScreenModel.onAction(UserAction.ToggleOperatorSelectionDialog(true))
            }
        }

        LaunchedEffect(observedUserId, businessState.businessId) {
            val businessId = businessState.businessId ?: return@LaunchedEffect
            if (observedUserId != null) {
                userScreenModel.onAction(UserAction.ObserveUser(observedUserId, businessId))
            }
            // When there is no active user, the users list is fetched once per business id. Later
            // observedUserId changes for the same business don't refetch.
            if (repairedStartupBusinessId != businessId && userState.currentActiveUser == null) {
                repairedStartupBusinessId = businessId
                userScreenModel.onAction(UserAction.FetchUsers(businessId))
            }
        }

        // Keyed on membershipRoleId as well, so a role change within the same business re-observes
        // the user. If there is no observed id, it falls back to the signed-in user.
        LaunchedEffect(observedUserId, activeBusiness?.businessId, activeBusiness?.membershipRoleId) {
            val business = activeBusiness ?: return@LaunchedEffect
            val userId = observedUserId ?: authState.currentUserId ?: return@LaunchedEffect
            userScreenModel.onAction(UserAction.ObserveUser(userId, business.businessId))
        }

        // This also runs on first composition if the device starts online. Each reconnect
        // refreshes the users list and re-observes the current user.
        LaunchedEffect(isConnected) {
            if (!isConnected) return@LaunchedEffect
            val businessId = businessState.businessId ?: return@LaunchedEffect
            userScreenModel.onAction(UserAction.FetchUsers(businessId))
            if (observedUserId != null) {
                userScreenModel.onAction(UserAction.ObserveUser(observedUserId, businessId))
            }
        }

        LaunchedEffect(businessState.businessId) {
            realtimeSyncBridge.start(businessState.businessId)
        }

        // Feed active user's role to AccessManagerUseCase on every switch
        LaunchedEffect(userState.userRole?.roleId, userState.currentActiveUser?.userId) {
            val role = userState.userRole ?: return@LaunchedEffect
            // Recomputed on a role change or a user switch. Once non-null, it also latches
            // navigatorMounted.
            startScreen = accessManagerUseCase.resolveStartScreen(role)
        }

        LaunchedEffect(userState.currentActiveUser?.userId) {
            val user = userState.currentActiveUser ?: return@LaunchedEffect
            // No prompt is shown if the device can neither authenticate nor enroll, if unlock is
            // already on for this user, or if setup was already finished or declined.
            if (!deviceHasBiometrics && !deviceCanEnrollBiometrics) return@LaunchedEffect
            if (authenticationScreenModel.isBiometricUnlockEnabled(user.userId)) return@LaunchedEffect
            if (onboardingManager.hasCompletedBiometricSetup()) return@LaunchedEffect
            showBiometricSetupPrompt = true
        }

        // Retries the startup loads until a start screen is resolved.
        LaunchedEffect(autoRetryCount) {
            // Each pass bumps autoRetryCount, which is this effect's key, so the passes chain
            // without a delay. Counts 0, 1 and 2 each issue a load and count 3 stops, which gives
            // three automatic attempts. The chain also stops as soon as startScreen is set.
            if (startScreen != null || autoRetryCount >= MAX_AUTO_RETRIES) return@LaunchedEffect
            val businessId = businessState.businessId
            // Unlike observedUserId, the signed-in account takes precedence here.
            val userId = authState.currentUserId ?: userState.currentActiveUser?.userId
            if (businessId != null) {
                userScreenModel.onAction(UserAction.FetchUsers(businessId))
                if (userId != null) {
                    userScreenModel.onAction(UserAction.ObserveUser(userId, businessId))
                }
            } else {
                businessScreenModel.onAction(BusinessAction.RetryActiveBusinessLoad)
            }
            autoRetryCount += 1
        }

        NavigationDialogs(
            userState,
            authState,
            businessState,
            showBiometricSetupPrompt,
            showPinVerification,
            pendingTargetUser,
            {
                // A device that already has biometrics is prompted directly. Otherwise it is sent
                // to enrollment.
                if (deviceHasBiometrics) {
                    biometricSetupPrompt()
                } else if (deviceCanEnrollBiometrics) {
                    launchBiometricEnrollment()
                }
            },
            {
                showBiometricSetupPrompt = false
                coroutineScope.launch { onboardingManager.onBiometricSetupComplete() }
            },
            { userScreenModel.onAction(UserAction.ToggleOperatorSelectionDialog(false)) },
            { targetUser: UserDomain ->
                if (targetUser.pin.isNullOrBlank()) {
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
                    pendingTargetUser?.let { userScreenModel.onAction(UserAction.SwitchUser(it)) }
                    showPinVerification = false
                    pendingTargetUser = null
                }
            },
            userScreenModel,
        )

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
                // Setting the count back to 0 restarts the automatic chain only if it had moved
                // off 0. If it is already 0 the key doesn't change, so the load below runs once
                // here.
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
         * Upper bound for the automatic startup retry chain. A manual retry resets the count.
         */
        private const val MAX_AUTO_RETRIES = 3
    }
}
