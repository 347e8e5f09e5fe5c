/*
 * Shows a branded splash screen while startup work decides which screen comes next, then passes
 * that screen to a callback. SplashScreen.Content gets its screen models and services from Koin
 * and works out dark mode from the user's theme setting. In a one-time effect it awaits
 * initializeApp, pads the wait to at least one second, and then calls onInitializationComplete.
 * SplashScreenContent draws the logo and tagline, which fade and scale in once.
 * shouldRequireAppUnlockOnLaunch uses the auth settings and the stored unlock timestamp to decide
 * whether launch must ask for a PIN.
 */
package com.garmenix.project.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.generated.resources.Res
import com.garmenix.project.generated.resources.ora_logo_white
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.theme.OraTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.datetime.Clock
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject

/**
 * The caller performs the navigation; this screen only reports the destination through the
 * callback once initialization finishes.
 */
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
        // LIGHT is the initial value until the theme flow emits, so the first frames can render
        // light even when the user chose dark.
        val appThemeMode = userState.themeMode.collectAsState(ThemeMode.LIGHT).value
        val isDarkMode = when (appThemeMode) {
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
            ThemeMode.SYSTEM -> systemIsDark
        }

        // Keyed on Unit, so startup runs once each time this content enters composition, not again
        // on recompositions such as a theme change.
        LaunchedEffect(Unit) {
            val minimumSplashTime = 1000L
            val startTime = Clock.System.now().toEpochMilliseconds()

            val targetScreen = initializeApp(
                userScreenModel,
                onboardingPreferenceManager,
                authScreenModel,
                businessScreenModel,
                preferenceManager,
                startupCoordinator
            )

            // Example: if initializeApp took 300 ms, elapsedTime is 300 and the delay below waits
            // 700 ms; at 1200 ms no delay runs and the callback fires at once.
            val elapsedTime = Clock.System.now().toEpochMilliseconds() - startTime

            // Keep the splash visible for at least the minimum duration
            if (elapsedTime < minimumSplashTime) {
                delay(minimumSplashTime - elapsedTime)
            }

            onInitializationComplete(targetScreen)
        }

        SplashScreenContent(isDarkMode)
    }
}

/**
 * Eight seconds in milliseconds, visible throughout the module.
 */
internal const val STARTUP_STEP_TIMEOUT_MS = 8000L

/**
 * Returns true when the app must show its unlock screen at launch, based on the PIN flags, the
 * lock timeout and the last stored unlock time.
 */
internal suspend fun shouldRequireAppUnlockOnLaunch(
    authState: AuthenticationUiState,
    preferenceManager: AppPreferenceManager
): Boolean {
    val settings = authState.authSettings
    // With neither PIN flag set, the app never locks, whatever the stored timestamp.
    if (!settings.requirePinOnAppOpen && !settings.requirePinOnAppResume) {
        return false
    }
    // A PIN on open takes precedence, so the resume timeout is only consulted when open-locking is
    // off.
    if (settings.requirePinOnAppOpen) {
        return true
    }
    // Resume-only lock: require unlock once the configured timeout has elapsed since the last unlock;
    // a missing or unparsable timestamp always requires unlock.
    val lastUnlock = preferenceManager.readAppUnlockTimestamp().firstOrNull()?.toLongOrNull() ?: return true
    // Zero or negative minutes are treated as one minute; five minutes gives 300,000 ms.
    val timeoutMillis = settings.appLockTimeoutMinutes.coerceAtLeast(1) * 60_000L
    // The check is inclusive: with a 300,000 ms timeout, a last unlock at 1,000,000 and now at
    // 1,300,000, the difference equals the timeout and unlock is required.
    return OraClock.now().toEpochMilliseconds() - lastUnlock >= timeoutMillis
}

@Composable
fun SplashScreenContent(isDarkMode: Boolean) {
    // The flag starts false so the first frame uses the hidden values; flipping it in the effect
    // gives both animations a starting point to move from.
    var startAnimation by remember { mutableStateOf(false) }

    // Opacity goes from 0 to 1 over 500 ms and is shared by the logo and the footer text, so both
    // appear together.
    val alpha by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),
        label = "alpha"
    )

    // The logo grows from 92% to full size over the same 500 ms.
    val scaleValue by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0.92f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),
        label = "scale"
    )

    LaunchedEffect(Unit) {
        startAnimation = true
    }

    // The theme is applied here so that OraTheme.primaryBlue resolves to the light or dark variant
    // chosen by isDarkMode.
    OraTheme(isDarkMode) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(OraTheme.primaryBlue),
            contentAlignment = Alignment.TopStart
        ) {
            // Center Logo
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .alpha(alpha)
                    .scale(scaleValue),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(Res.drawable.ora_logo_white),
                    contentDescription = "Ora",
                    modifier = Modifier.size(120.dp),
                    contentScale = ContentScale.Fit
                )
                
                // The spacer adds 16 dp to the centered column, making it 136 dp tall, so the 120
                // dp logo sits 8 dp above the true center.
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Footer / Bottom Text
            Text(
                text = "Run Your Business With Clarity",
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 48.dp)
                    .alpha(alpha),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }
    }
}
