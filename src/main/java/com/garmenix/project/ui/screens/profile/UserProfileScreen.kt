/*
 * Shows the profile screen for the signed-in business user and keeps its data loaded through user,
 * authentication, business and onboarding screen models from Koin. State from all three data
 * models drives one effect that dispatches a users fetch and then a user observation, skipping the
 * work when the business and user pair has not changed. Until the first fetch is dispatched, a
 * loading indicator replaces everything while any model is loading. Pull-to-refresh dispatches the
 * same two actions without the duplicate check, and its spinner clears when the user model stops
 * loading. The content is wrapped in a one-step onboarding tour overlay.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.helpers.LoadingIndicator
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.onboarding.TourOverlay
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.screens.onboarding.TourStep
import com.garmenix.project.ui.screens.profile.composables.UserProfileScreenContent
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

import org.koin.compose.koinInject

/**
 * Main screen for displaying user profile information.
 *
 * Authentication is handled via [AuthenticationScreenModel].
 *
 * @param openFeedbackOnLaunch When true, the in-app feedback dialog opens once the
 *   profile content is ready.
 */
class UserProfileScreen(
    private val openFeedbackOnLaunch: Boolean = false
) : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.SETTINGS)
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val onboardingScreenModel = koinScreenModel<OnboardingScreenModel>()
        val analytics = koinInject<AnalyticsTracker>()

        // Keyed on Unit, so the tracking call runs once each time Content enters composition, not
        // on every recomposition.
        LaunchedEffect(Unit) { trackProfileScreenViewed(analytics) }

        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val authState by authenticationScreenModel.state.collectAsState()
        // The signed-in user id, used as the onboarding identifier for this screen's tour.
        val onboardingUserId = authState.currentUserId ?: ""

        // These survive recomposition but not leaving composition; hasFetchedData is only ever set
        // to true and never reset.
        var hasFetchedData by remember { mutableStateOf(false) }
        val lastFetchedKey = remember { mutableStateOf<String?>(null) }
        var isRefreshing by remember { mutableStateOf(false) }

        // Pull-to-refresh should clear the refreshing state only after the user
        // screen model has finished its refresh work.
        LaunchedEffect(userState.isLoading) {
            // The effect restarts on every isLoading change, so the spinner clears on the first
            // change to false after a pull.
            if (!userState.isLoading) {
                isRefreshing = false
            }
        }

        val navigator = LocalNavigator.currentOrThrow
        val accessManager = AccessManagerUseCase()

        // Fetch data when dependencies change
        LaunchedEffect(
            authState.currentUserId, businessState.businessId, userState.currentActiveUser?.userId, userState.activeOperatorId
        ) {
            // Resolves the user id as active user, then active operator, then signed-in user; for
            // example no active user, operator "op1" and business "b1" give the key "b1:op1".
            val businessId = businessState.businessId ?: return@LaunchedEffect
            val userId = userState.currentActiveUser?.userId
                ?: userState.activeOperatorId
                ?: authState.currentUserId
                ?: return@LaunchedEffect
            val fetchKey = "$businessId:$userId"
            // When ObserveUser later fills currentActiveUser with the same id "op1", the effect
            // restarts because a key changed, but the key is still "b1:op1" and nothing is
            // dispatched again.
            if (lastFetchedKey.value == fetchKey) return@LaunchedEffect
            lastFetchedKey.value = fetchKey
            // Users are fetched before the single user is observed; both are dispatched without
            // waiting for results.
            userScreenModel.onAction(UserAction.FetchUsers(businessId))
            userScreenModel.onAction(
                UserAction.ObserveUser(
                    uid = userId,
                    businessId = businessId
                )
            )
            // Marks that fetching was started, not that data arrived, which turns off the
            // full-screen loader below.
            hasFetchedData = true
        }

        // Only show loading if we haven't fetched data yet
        if ((authState.isLoading || businessState.isLoading || userState.isLoading) && !hasFetchedData) {
            // After the first dispatch, later loading states no longer replace the content here.
            LoadingIndicator()
            return
        }

        // Resolve the current user: the active user, then a list entry matching the
        // active operator or the signed-in user, then the first user in the list.
        val currentUser = userState.currentActiveUser
            ?: userState.usersList.firstOrNull { it.userId == userState.activeOperatorId || it.userId == authState.currentUserId }
            ?: userState.usersList.firstOrNull()

        // Before any fetch is dispatched and with nothing loading, this check is skipped and the
        // content renders even with no resolved user.
        if (currentUser == null && hasFetchedData) {
            LoadingIndicator()
            return
        }

        // Refresh always dispatches, bypassing lastFetchedKey, and sets the spinner before
        // checking for a business id.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                isRefreshing = true
                val businessId = businessState.businessId ?: return@PullToRefreshBox
                val userId = userState.currentActiveUser?.userId
                    ?: userState.activeOperatorId
                    ?: authState.currentUserId
                userScreenModel.onAction(UserAction.FetchUsers(businessId))
                if (userId != null) {
                    // A users fetch is still dispatched when no user id resolves; only the
                    // observation is skipped.
                    userScreenModel.onAction(
                        UserAction.ObserveUser(
                            uid = userId,
                            businessId = businessId
                        )
                    )
                }
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Tour overlay pointing users to Help & tips.
            TourOverlay(
                screenKey = TourScreen.PROFILE.key,
                userId = onboardingUserId,
                steps = listOf(
                    TourStep(
                        title = "Replay tips any time",
                        description = "Open Help & tips below to replay a screen's tips or turn them off.",
                    ),
                ),
                onboardingScreenModel = onboardingScreenModel,
            ) {
                // The resolved currentUser is not passed on; the content receives the raw states
                // and models.
                UserProfileScreenContent(
                    userState = userState,
                    userScreenModel = userScreenModel,
                    navigator = navigator,
                    authState = authState,
                    authenticationScreenModel = authenticationScreenModel,
                    accessManager = accessManager,
                    openFeedbackOnLaunch = openFeedbackOnLaunch,
                )
            }
        }
    }

}
