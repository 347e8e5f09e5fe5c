/*
 * Shows the list of businesses for the signed-in user and decides whether to open one, sign the
 * user out or let them choose. Content() gets its screen models and services from Koin, collects
 * their state flows, and passes that state to helper functions that run inside LaunchedEffect
 * blocks keyed on the fields they react to. The switch callbacks share one remembered coroutine
 * scope and navigator. openBusiness makes opening a business wait until the switch action reports
 * completion, so the workspace is never opened before the active business changes.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.composables.business.BusinessSelectionScreenContent
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoScreenModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope

class BusinessSelectionScreen : Screen {
    @Composable
    override fun Content() {
        // Screen models from koinScreenModel stay alive for this screen's lifetime, while
        // koinInject gives the coordinator and network monitor shared with the rest of the app.
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val startupCoordinator = koinInject<WorkspaceStartupCoordinator>()
        val networkMonitor = koinInject<NetworkMonitor>()
        val storeLogoScreenModel = koinScreenModel<StoreLogoScreenModel>()

        // These two are kept as State objects, not delegated values, so the helpers can read
        // .value when they run rather than a snapshot taken at composition.
        val businessState = businessScreenModel.state.collectAsState()
        val authState = authenticationScreenModel.state.collectAsState()
        val storeLogoState by storeLogoScreenModel.state.collectAsState()

        val navigator = LocalNavigator.currentOrThrow
        val coroutineScope = rememberCoroutineScope()

        val isConnected by networkMonitor.isConnected.collectAsState()
        // Both conditions must hold: when connected but with a null currentUserId this stays
        // false, and the fetch effect only sees true once sign-in finishes.
        val readyToFetchBusinesses = isConnected && authState.value.currentUserId != null

        // Runs again when connectivity or sign-in changes, so the fetch starts once both are
        // present. It is skipped once businesses have been fetched.
        LaunchedEffect(readyToFetchBusinesses) {
            fetchBusinesses(readyToFetchBusinesses, businessScreenModel, businessState, authState)
        }

        // Logos are reloaded whenever the business list changes.
        LaunchedEffect(businessState.value.businesses) {
            loadStoreLogos(storeLogoScreenModel, businessState)
        }

        // Keyed on the event value, so each new authentication event triggers the navigation check
        // once.
        LaunchedEffect(authState.value.event) {
            navigateToSignIn(authenticationScreenModel, navigator, authState)
        }

        // Repeated empty fetches while online end the session.
        LaunchedEffect(businessState.value.businessFetchRetryCount, businessState.value.connectionIssue) {
            signOutWhenNoBusinesses(authenticationScreenModel, businessState)
        }

        // With exactly one business there is nothing to choose: open it.
        LaunchedEffect(businessState.value.businesses, businessState.value.connectionIssue) {
            openSingleBusiness(businessState, businessScreenModel, coroutineScope, startupCoordinator, navigator)
        }

        BusinessSelectionScreenContent(
            onSwitchBusiness = remember(businessScreenModel, coroutineScope, startupCoordinator, navigator) {
                OpenBusinessHandler(businessScreenModel, coroutineScope, startupCoordinator, navigator)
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
            state = businessState.value,
            storeLogos = storeLogoState.logoUrls,
        )
    }
}

/**
 * Switches the active business, then opens it once the switch is done.
 */
internal fun openBusiness(
    businessScreenModel: BusinessScreenModel,
    coroutineScope: CoroutineScope,
    startupCoordinator: WorkspaceStartupCoordinator,
    navigator: Navigator,
    business: BusinessDomain,
) {
    // The open step runs inside onSwitchComplete and is launched on the given scope. With a scope
    // from rememberCoroutineScope, it is cancelled if the screen leaves composition before opening
    // finishes.
    businessScreenModel.onAction(
        BusinessAction.HandleSwitchingActiveBusiness(
            business = business,
            onSwitchComplete = {
                coroutineScope.launch { openBusiness(startupCoordinator, business, navigator) }
            },
        ),
    )
}
