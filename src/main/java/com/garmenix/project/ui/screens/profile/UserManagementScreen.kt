/*
 * Shows the team and user management screen for the active business, with its content passed to
 * ScreenAccessGate under the MANAGE_USERS action. Five screen models come from Koin, and their
 * state flows are collected here. Effects restart the team model when the business or signed-in
 * user changes, and react to team and authentication events. The team content gets the
 * operator-seat limit of the current plan and opens the subscription screen when that limit is
 * reached. PIN-protected requests from the content go through one shared pin gate, whose host is
 * drawn beside the content.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.composables.common.PinProtectedActionHost
import com.garmenix.project.ui.screens.composables.common.rememberPinProtectedActionState
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.team.TeamScreenModel
import com.garmenix.project.ui.screens.team.composables.TeamContent
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.ScreenAccessGate

class UserManagementScreen : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.USER_MANAGEMENT)
        val teamScreenModel = koinScreenModel<TeamScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        // The State holder is kept, not only the delegate, so handleTeamEvent can read the current
        // team state instead of the value captured when the effect started.
        val teamState = teamScreenModel.state.collectAsState()
        val state by teamState
        val userState by userScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        // Kept as a State holder for the same reason, so navigateToAuthIfNeeded reads the live
        // auth state.
        val authStateDelegate = authenticationScreenModel.state.collectAsState()
        val authState by authStateDelegate
        val subscriptionState by subscriptionScreenModel.state.collectAsState()
        val activeBusiness = businessState.activeBusiness.collectAsState(BusinessDomain())
        // The flow can yield null, so an empty BusinessDomain is used instead; the effect keys and
        // the business name below therefore never read a null business.
        val business = remember { derivedStateOf { activeBusiness.value ?: BusinessDomain() } }
        val navigator = LocalNavigator.currentOrThrow
        val rootNavigator = LocalRootNavigator.current
        // remember keeps one AccessManagerUseCase across recompositions.
        val accessManager = remember { AccessManagerUseCase() }
        val pinGate = rememberPinProtectedActionState()
        val snackbarHostState = remember { SnackbarHostState() }
        // Both flags are also handed to handleTeamEvent, so a team event can close the add-member
        // sheet or switch the snackbar style.
        val addMemberOpen = remember { mutableStateOf(false) }
        val isSnackbarError = remember { mutableStateOf(false) }
        val currentUser = userState.currentActiveUser
        // Operator-seat ceiling for the active plan.
        val operatorLimit = EntitlementUseCase.operatorSeatLimit(subscriptionState.status)

        // A change to the business id, business type or user id cancels this effect and starts the
        // team model again; currentUser may be null here.
        LaunchedEffect(business.value.businessId, business.value.businessType, currentUser?.userId) {
            startTeamForBusiness(teamScreenModel, currentUser, business)
        }
        // Runs again only when the event value changes, so an event equal to the previous one does
        // not trigger it again.
        LaunchedEffect(state.event) {
            handleTeamEvent(
                snackbarHostState = snackbarHostState,
                teamScreenModel = teamScreenModel,
                authenticationScreenModel = authenticationScreenModel,
                teamState = teamState,
                isSnackbarError = isSnackbarError,
                addMemberOpen = addMemberOpen
            )
        }
        LaunchedEffect(authState.event) {
            navigateToAuthIfNeeded(
                authenticationScreenModel = authenticationScreenModel,
                rootNavigator = rootNavigator,
                navigator = navigator,
                authState = authStateDelegate
            )
        }

        ScreenAccessGate(
            navigator = navigator,
            userState = userState,
            accessManager = accessManager,
            requiredAction = AccessAction.MANAGE_USERS
        ) {
            TeamContent(
                state = state,
                businessName = business.value.name.ifBlank { "this business" },
                loginMethod = authState.authSettings.loginMethod,
                passwordComplexity = authState.authSettings.passwordComplexity,
                operatorLimit = operatorLimit,
                addMemberOpen = addMemberOpen.value,
                onAddMemberOpenChange = { open -> addMemberOpen.value = open },
                onSeatLimitReached = {
                    val check = EntitlementUseCase.check(
                        feature = GatedFeature.AddOperator,
                        status = subscriptionState.status,
                        currentCount = state.members.count { it.isActive },
                    )
                    navigator.push(
                        SubscriptionScreen(preselectedTier = check.upgradeTier ?: "Growth")
                    )
                },
                protect = pinGate.pinProtectedRequest(),
                onBack = { navigator.pop() },
                onAction = teamScreenModel.teamModelOnAction(),
                snackbarHostState = snackbarHostState,
                isSnackbarError = isSnackbarError.value
            )
            // This host uses the same pinGate as the content's protect callback, so requests
            // raised in TeamContent are handled here, and its user actions go to the user screen
            // model.
            PinProtectedActionHost(
                state = pinGate,
                userState = userState,
                onUserAction = userScreenModel::onAction,
                currentUser = currentUser,
                authState = authState
            )
        }
    }
}
