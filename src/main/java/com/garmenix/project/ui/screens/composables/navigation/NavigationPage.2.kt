package com.garmenix.project.ui.screens.composables.navigation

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.CurrentTab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.data.sync.models.SyncState
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.services.NotificationNavigationRouter
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.domain.services.ProfileTabIntentRouter
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessSelectionScreen
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.BiometricSetupPrompt
import com.garmenix.project.ui.screens.composables.common.OfflineBanner
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.composables.navigation.tabs.PrimaryTabs
import com.garmenix.project.ui.screens.profile.composables.userManagement.UserSwitchDialog
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import org.koin.compose.koinInject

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

    if (userState.showOperatorSelectionDialog && businessState.businessId != null) {
        // Refiltered only when the user list or business id changes, not on every recomposition.
        val businessUsers = remember(userState.usersList, businessState.businessId) {
            userState.usersList.filter {
                // Matches the status by its name string, so a status whose name is not exactly
                // "Active" is left out.
                it.businessId == businessState.businessId && it.userStatus.name == "Active"
            }
        }

        // An empty list shows no dialog, even when showOperatorSelectionDialog is set.
        if (businessUsers.isNotEmpty()) {
            // With no active user yet, the first eligible business user is shown as current.
            val currentUser = userState.currentActiveUser ?: businessUsers.first()
            UserSwitchDialog(
                currentUser = currentUser,
                availableUsers = businessUsers,
                onDismiss = onDismissOperatorSelection,
                onUserSelected = onUserSwitch,
                cachedRoles = userState.rolesCache
            )
        }
    }

    // The PIN dialog needs a target user, so the flag alone does not show it.
    if (showPinVerification && pendingTargetUser != null) {
        PinVerificationDialog(
            onDismiss = onPinDismiss,
            onPinVerified = onPinVerified,
            userState = userState,
            onAction = userScreenModel::onAction,
            targetUser = pendingTargetUser,
            authState = authState
        )
    }
}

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
    val inventoryTabIntentRouter: InventoryTabIntentRouter = koinInject()
    val profileTabIntentRouter: ProfileTabIntentRouter = koinInject()
    val storeCreditUseRouter: StoreCreditUseRouter = koinInject()
    val pendingStoreCreditUse by storeCreditUseRouter.pendingOpen.collectAsState()
    val customerOrderRouter: CustomerOrderRouter = koinInject()
    val pendingCustomerOrder by customerOrderRouter.pending.collectAsState()

    val recoveryMessage = businessState.errorMessage
    // The checks run in a fixed order: a business-open error with no business id, then a blocking
    // sync, then an unmounted navigator. Each returns early, so later screens never render while
    // an earlier condition holds.
    if (!recoveryMessage.isNullOrBlank() && businessState.businessId == null) {
        BusinessRecoveryState(
            title = "Unable To Open Business",
            message = "We couldn't finish opening this business. Try again or dismiss.",
            onRetry = onRetryRecovery,
            onDismiss = {
                if (businessState.businesses.size > 1) {
                    // With more than one business the user can pick another. With one or none
                    // there is nothing else to choose, so dismissing signs out. replace keeps the
                    // failing screen off the back stack.
                    navigator.replace(BusinessSelectionScreen())
                } else {
                    authenticationScreenModel.onAction(AuthenticationAction.SignOut)
                }
            }
        )
        return
    }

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

    // With no start screen, nothing is drawn after the loading checks pass.
    val initialScreen = startScreen ?: return
    // A null default tab means the start screen is not one of the primary tabs, which forces the
    // single-screen Navigator below, just as the kitchen role does.
    val initialTab = PrimaryTabs.defaultTabFor(initialScreen)
    val hideNavigationChrome =
        userState.userRole?.roleName == DomainPredefinedRole.KITCHEN || initialTab == null

    // Handle pending notification navigation
    // Supports both tabbed and single-screen modes
    val notificationNavigationRouter: NotificationNavigationRouter = koinInject()
    // Collected outside the key block, so a pending target outlives navigator recreation and is
    // handled by whichever navigator mounts next.
    val pendingNotificationTarget by notificationNavigationRouter.pendingTarget.collectAsState()
    // Passed only to the tabbed handler.
    val rootNavigator = LocalRootNavigator.current
    
    Box(modifier = Modifier.fillMaxSize()) {
    
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // 600dp and wider uses the navigation rail. Narrower widths use the bottom bar.
        val isExpandedScreen = maxWidth >= 600.dp
        // Changing the active user, role or business recreates the whole navigator subtree, so the
        // back stack and selected tab restart from initialScreen/initialTab instead of carrying
        // over into a different operator's session.
        key(userState.currentActiveUser?.userId, userState.userRole?.roleId, businessState.businessId) {
            if (hideNavigationChrome) {
                Navigator(initialScreen) { innerNavigator ->
                    // Handle notification navigation for roles without navigation chrome
                    LaunchedEffect(pendingNotificationTarget, userState.userRole?.roleId) {
                        handleNotificationTarget(
                            userState = userState,
                            accessManagerUseCase = accessManagerUseCase,
                            screenNavigator = innerNavigator,
                            notificationNavigationRouter = notificationNavigationRouter,
                            pendingNotificationTarget = pendingNotificationTarget
                        )
                    }
                    
                    Scaffold { innerPadding ->
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(innerPadding)
                                .consumeWindowInsets(innerPadding)
                        ) {
                            OfflineBanner(isOffline = !isConnected)
                            // weight(1f) gives this row all the height left below the offline
                            // banner.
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
                TabNavigator(tab = initialTab) { tabNavigator ->
                    val routedStoreCreditUse = pendingStoreCreditUse
                    // Relaunches whenever the pending value changes, including when it changes
                    // back to null.
                    LaunchedEffect(routedStoreCreditUse) {
                        handleStoreCreditUse(
                            tabNavigator = tabNavigator,
                            pendingStoreCreditUse = pendingStoreCreditUse
                        )
                    }

                    val routedCustomerOrder = pendingCustomerOrder
                    LaunchedEffect(routedCustomerOrder) {
                        handleCustomerOrder(
                            tabNavigator = tabNavigator,
                            pendingCustomerOrder = pendingCustomerOrder
                        )
                    }

                    // Handle notification navigation for tabbed roles
                    LaunchedEffect(pendingNotificationTarget, userState.userRole?.roleId) {
                        handleNotificationNavigation(
                            userState = userState,
                            accessManagerUseCase = accessManagerUseCase,
                            tabNavigator = tabNavigator,
                            inventoryTabIntentRouter = inventoryTabIntentRouter,
                            profileTabIntentRouter = profileTabIntentRouter,
                            rootNavigator = rootNavigator,
                            notificationNavigationRouter = notificationNavigationRouter,
                            pendingNotificationTarget = pendingNotificationTarget
                        )
                    }
                    
                    // When expanded (tablet/desktop), show navigation rail instead of bottom bar
                    // When compact (phone), show bottom navigation bar
                    Scaffold(
                        bottomBar = {
                            Crossfade(targetState = isExpandedScreen) { isExpanded ->
                                if (!isExpanded) {
                                    // Without a role, no bottom bar is shown, but tab content
                                    // still renders.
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
                                        userState.userRole?.let { userRole ->
                                            val onSignOut = remember(authenticationScreenModel) {
                                                { authenticationScreenModel.onAction(AuthenticationAction.SignOut) }
                                            }
                                            ExpandableNavigationRail(
                                                tabNavigator = tabNavigator,
                                                userRole = userRole,
                                                accessManagerUseCase = accessManagerUseCase,
                                                onSignOut = onSignOut,
                                                isLoggingOut = authState.isLoggingOut,
                                                businessState = businessState,
                                                currentActiveUser = userState.currentActiveUser
                                            )
                                        }
                                    }
                                }
                                Box(modifier = Modifier.fillMaxSize()) {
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
    // Failure is reported only once both conditions hold: the user or role is still missing, and
    // auto-retries have reached the limit. Earlier attempts only change the loading text.
    val userLoadFailed = (userState.currentActiveUser == null || userState.userRole == null) &&
        autoRetryCount >= maxAutoRetries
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
    val loadingMessage = when {
        // Shows the attempt in progress, e.g. autoRetryCount 1 gives "(2/3)". At 3 with no user,
        // the failure branch above takes over, so the text never goes past "(3/3)".
        !userState.isLoading && userState.currentActiveUser == null && autoRetryCount > 0 -> "Connecting to your business... (${autoRetryCount + 1}/$maxAutoRetries)"
        // Reached whenever a user is present but the role is not, or while the user is still
        // loading.
        userState.userRole == null -> "Loading access and dashboard..."
        else -> "Loading dashboard..."
    }
    LoadingContent(loadingMessage)
}

@Composable
private fun LoadingContent(message: String) {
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
