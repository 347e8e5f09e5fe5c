package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationEvent
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.composables.business.BusinessSelectionScreenContent
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoAction
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoScreenModel
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope

class BusinessSelectionScreen : Screen {
    @Composable
    override fun Content() {
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val startupCoordinator = koinInject<WorkspaceStartupCoordinator>()
        val networkMonitor = koinInject<NetworkMonitor>()
        val storeLogoScreenModel = koinScreenModel<StoreLogoScreenModel>()

        val businessState by businessScreenModel.state.collectAsState()
        val authState by authenticationScreenModel.state.collectAsState()
        val storeLogoState by storeLogoScreenModel.state.collectAsState()

        // Logos are reloaded whenever the business list changes, but only for a known user and a
        // non-empty list.
        LaunchedEffect(businessState.businesses) {
            if (businessState.currentUserId.isNotBlank() && businessState.businesses.isNotEmpty()) {
                storeLogoScreenModel.onAction(
                    StoreLogoAction.LoadBusinessLogos(
                        businessIds = businessState.businesses.map { it.businessId }
                    )
                )
            }
        }

        val navigator = LocalNavigator.currentOrThrow
        val coroutineScope = rememberCoroutineScope()

        // Switches the active business and opens its store overview once the switch is done
        fun openBusiness(business: BusinessDomain) {
            businessScreenModel.onAction(
                BusinessAction.HandleSwitchingActiveBusiness(
                    business,
                    navToAnalytics = {
                        coroutineScope.launch {
                            // The pending sync is recorded inside the callback, so it happens only
                            // after the switch completes.
                            startupCoordinator.setPendingInitialSync(business.businessId)
                            // replaceAll drops this screen from the stack, so back does not return
                            // to selection.
                            navigator.replaceAll(StoreOverviewScreen(business))
                        }
                    },
                ),
            )
        }

        val isConnected by networkMonitor.isConnected().collectAsState()
        val readyToFetchBusinesses = isConnected && authState.currentUserId != null

        // Runs again when connectivity or sign-in changes, so the fetch starts once both are
        // present. It is skipped if businesses are already loaded.
        LaunchedEffect(readyToFetchBusinesses) {
            if (readyToFetchBusinesses && businessState.businesses.isEmpty()) {
                businessScreenModel.onAction(
                    BusinessAction.FetchBusinesses(userId = authState.currentUserId ?: "")
                )
            }
        }

        // Keyed on the retry count as well as the issue, so each new failed fetch re-checks the
        // user even when the issue value is unchanged. Retries are allowed only while the count is
        // below MAX_RETRIES.
        LaunchedEffect(businessState.businessFetchRetryCount, businessState.connectionIssue) {
            if (businessState.connectionIssue != null) {
                authenticationScreenModel.onAction(
                    AuthenticationAction.CheckCurrentUser(
                        allowRetries = businessState.businessFetchRetryCount < MAX_RETRIES,
                    )
                )
            }
        }

        // An empty list with no connection issue is taken to mean the user has no business. The
        // active business is cleared and the creation screen is pushed on top, so this screen
        // stays underneath it.
        LaunchedEffect(businessState.businesses, businessState.connectionIssue) {
            if (businessState.businesses.isEmpty() && businessState.connectionIssue == null) {
                businessScreenModel.onAction(
                    BusinessAction.HandleSwitchingActiveBusiness(
                        business = null,
                        navToAnalytics = {
                            coroutineScope.launch {
                                startupCoordinator.clearLastSession()
                                navigator.push(BusinessCreationScreen())
                            }
                        }
                    )
                )
            }
        }

        LaunchedEffect(authState.event) {
            when (authState.event) {
                is AuthenticationEvent.NavigateToOnboarding -> {
                    navigator.replaceAll(OnboardingWelcomeScreen())
                }

                is AuthenticationEvent.NavigateToHome -> {
                    // Only non-business roles are redirected; business users stay on this screen.
                    if (authState.currentUser?.role != UserRole.BUSINESS) {
                        navigator.replaceAll(StaffBusinessSelectionScreen())
                    }
                }

                else -> {}
            }
        }

        // The remember keys keep the callback identity stable across recompositions unless a
        // dependency changes.
        BusinessSelectionScreenContent(
            onSwitchBusiness = remember(businessScreenModel, coroutineScope, startupCoordinator, navigator) {
                ::openBusiness
            },
            onTryAgain = remember(businessScreenModel) {
                {
                    businessScreenModel.onAction(BusinessAction.RetryActiveBusinessLoad)
                }
            },
            onLogOut = remember(authenticationScreenModel) {
                {
                    authenticationScreenModel.onAction(AuthenticationAction.LogOutAnyway)
                }
            },
            state = businessState,
            storeLogos = storeLogoState.logoUrls,
        )
    }
}
