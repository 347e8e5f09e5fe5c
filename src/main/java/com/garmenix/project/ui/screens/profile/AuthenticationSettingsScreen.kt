/*
 * Builds the authentication settings screen. It obtains four screen models from Koin, collects
 * their state flows, and works out from the subscription status whether the biometric app lock
 * feature is unlocked. The settings content is passed as the body of an access gate keyed to the
 * SETTINGS_UPDATE_AUTH action, together with the user state and access manager the gate uses.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.profile.composables.authenticationManagement.AuthenticationSettingsContent
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.ScreenAccessGate

class AuthenticationSettingsScreen : Screen {
    @Composable
    override fun Content() {
        // Screen Models
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        // Only its status is used, to derive hasGrowthAccess.
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()

        // States
        val authState by authenticationScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()

        // Navigation & RBAC
        val navigator = LocalNavigator.currentOrThrow
        // remember keeps one AccessManagerUseCase across recompositions instead of creating a new
        // one on each pass.
        val accessManager = remember { AccessManagerUseCase() }

        // Recomputed on every recomposition from the current status, so a status change from the
        // subscription flow updates the flag.
        val hasGrowthAccess = EntitlementUseCase.check(GatedFeature.BiometricAppLock, subscriptionState.status).isAllowed

        ScreenAccessGate(
            navigator = navigator,
            userState = userState,
            accessManager = accessManager,
            requiredAction = AccessAction.SETTINGS_UPDATE_AUTH
        ) {
            // The outer braces are remember's calculation and the inner lambda is the callback,
            // kept as the same instance until navigator changes.
            val onSubscribe = remember(navigator) { { navigator.push(SubscriptionScreen("Growth")) } }

            AuthenticationSettingsContent(
                navigator = navigator,
                authenticationScreenModel = authenticationScreenModel,
                authState = authState,
                businessState = businessState,
                hasGrowthAccess = hasGrowthAccess,
                onUpgradeClick = onSubscribe
            )
        }
    }
}
