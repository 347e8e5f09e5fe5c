package com.garmenix.project.ui.screens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import org.koin.compose.koinInject

class SplashScreen(
    private val onInitializationComplete: (Screen) -> Unit
) : Screen {

    @Composable
    override fun Content() {
        val authScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val onboardingScreenModel = koinScreenModel<OnboardingScreenModel>()
        val startupCoordinator = koinInject<WorkspaceStartupCoordinator>()
        val preferenceManager = koinInject<AppPreferenceManager>()
        val onboardingPreferenceManager = koinInject<OnboardingPreferenceManager>()

        val authState by authScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val systemIsDark = isSystemInDarkTheme()
        // LIGHT is assumed until the flow emits, so a saved DARK choice may briefly show light
        // first.
        val appThemeMode = userState.themeMode.collectAsState(ThemeMode.LIGHT).value
        val isDarkMode = when (appThemeMode) {
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
            ThemeMode.SYSTEM -> systemIsDark
        }

        // Keyed on Unit, so initialization runs once while this screen stays in composition; theme
        // changes that recompose the content do not restart it.
        LaunchedEffect(Unit) {
            val minimumSplashTime = 1000L
            val startTime = Clock.System.now().toEpochMilliseconds()

            val targetScreen = initializeApp(
                userScreenModel,
                onboardingPreferenceManager,
                this@SplashScreen,
                authScreenModel,
                businessScreenModel,
                preferenceManager,
                startupCoordinator
            )

            // Measured on the wall clock, so a system clock change during initialization shifts
            // this value.
            val elapsedTime = Clock.System.now().toEpochMilliseconds() - startTime

            // Keep the splash visible for at least the minimum duration
            if (elapsedTime < minimumSplashTime) {
                // For example, if initialization took 300 ms, this waits 700 ms more; at 1000 ms
                // or beyond it navigates at once.
                delay(minimumSplashTime - elapsedTime)
            }

            // Runs only after both initialization and the minimum display time have finished.
            onInitializationComplete(targetScreen)
        }

        SplashScreenContent(isDarkMode)
    }
}
