/*
 * Picks the app's first screen while a splash is shown. initializeApp starts dark-mode
 * observation, sends first-time users to onboarding, and otherwise restores the auth session. It
 * then asks chooseInitialScreen for a screen and waits for the minimum splash delay before
 * returning it. chooseInitialScreen checks sign-in, then business selection, then app lock, then
 * essential data, returning at the first check that decides the screen.
 */
package com.garmenix.project.ui.screens

import cafe.adriel.voyager.core.screen.Screen

import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.data.sync.models.EssentialsResult
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.ui.screens.authentication.AppLockScreen
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.SignInScreen
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessSelectionScreen
import com.garmenix.project.ui.screens.composables.navigation.NavigationPage
import com.garmenix.project.ui.screens.onboarding.OnboardingIntroScreen
import com.garmenix.project.ui.screens.onboarding.hasSeenIntro
import com.garmenix.project.ui.screens.sync.BootstrapSyncScreen
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Restores the session and returns the screen the app starts on. */
suspend fun CoroutineScope.initializeApp(
    userScreenModel: UserScreenModel,
    onboardingPreferenceManager: OnboardingPreferenceManager,
    authScreenModel: AuthenticationScreenModel,
    businessScreenModel: BusinessScreenModel,
    preferenceManager: AppPreferenceManager,
    startupCoordinator: WorkspaceStartupCoordinator
): Screen {
    // Dispatched before the onboarding check, so dark-mode observation starts on every path,
    // including the intro.
    userScreenModel.onAction(UserAction.ObserveDarkMode)
    if (!onboardingPreferenceManager.hasSeenIntro()) {
        // Returns before the splash-delay job is launched, so the intro is not held back by the
        // minimum splash time.
        return OnboardingIntroScreen()
    }
    // The delay runs concurrently in the receiver scope while the session is restored and the
    // screen chosen.
    val minSplashJob = launch { minSplashDelay() }
    // On timeout this yields null and startup goes on with whatever auth state exists by then.
    withTimeoutOrNull(STARTUP_STEP_TIMEOUT_MS) { authScreenModel.restoreAuthSession() }
    val initialScreen = chooseInitialScreen(
        userScreenModel = userScreenModel,
        authScreenModel = authScreenModel,
        businessScreenModel = businessScreenModel,
        preferenceManager = preferenceManager,
        startupCoordinator = startupCoordinator
    )
    // Joining here means the result is returned only after both the delay and the screen choice
    // have finished.
    minSplashJob.join()
    return initialScreen
}

private suspend fun chooseInitialScreen(
    userScreenModel: UserScreenModel,
    authScreenModel: AuthenticationScreenModel,
    businessScreenModel: BusinessScreenModel,
    preferenceManager: AppPreferenceManager,
    startupCoordinator: WorkspaceStartupCoordinator
): Screen {
    // Read after the restore attempt, so a timed-out restore that left the user logged out leads
    // to SignInScreen.
    val authState = authScreenModel.state.value
    val userId = authState.currentUserId
    if (!authState.isLoggedIn || userId.isNullOrEmpty()) return SignInScreen()
    businessScreenModel.onAction(BusinessAction.InitializeFromPreferences(userId))
    withTimeoutOrNull(STARTUP_STEP_TIMEOUT_MS) { businessScreenModel.restoreBusinessSession() }
    var businessState = businessScreenModel.state.value
    // Businesses are known but none is selected yet: wait once more before deciding
    if (businessState.businessId == null && businessState.businesses.isNotEmpty()) {
        withTimeoutOrNull(STARTUP_STEP_TIMEOUT_MS) { businessScreenModel.loadBusinessSelection() }
        businessState = businessScreenModel.state.value
    }
    val businessId = businessState.businessId
    if (businessId == null) {
        // With no selected business, a list of 3 or 1 businesses goes to BusinessSelectionScreen
        // and an empty list goes to SignInScreen.
        return when {
            businessState.businesses.size > 1 -> BusinessSelectionScreen()
            // Exactly one business with none selected also goes to the selection screen.
            businessState.businesses.size == 1 -> BusinessSelectionScreen()
            else -> SignInScreen()
        }
    }
    // Dispatched without reading any result here.
    userScreenModel.onAction(UserAction.FetchUsers(businessId))
    // The lock below reads these settings, so they are loaded before it looks.
    withTimeoutOrNull(STARTUP_STEP_TIMEOUT_MS) { authScreenModel.refreshAuthSettingsForCurrentBusiness() }
    // Takes a fresh state value, so the check sees the settings refreshed just above.
    if (shouldRequireAppUnlockOnLaunch(authScreenModel.state.value, preferenceManager)) {
        return AppLockScreen()
    }
    // Unlike the earlier steps, this call is not wrapped in withTimeoutOrNull.
    val essentialsResult = startupCoordinator.ensureEssentialsReady(businessId)
    // Only FAILED_WITHOUT_CACHE leads to the bootstrap sync screen. Every other result opens
    // NavigationPage.
    return if (essentialsResult == EssentialsResult.FAILED_WITHOUT_CACHE) {
        BootstrapSyncScreen(businessId)
    } else {
        NavigationPage()
    }
}
