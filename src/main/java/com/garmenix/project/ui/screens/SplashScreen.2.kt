package com.garmenix.project.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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

import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.generated.resources.Res
import com.garmenix.project.generated.resources.ora_logo_white
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.theme.OraTheme

import kotlinx.coroutines.flow.firstOrNull

import org.jetbrains.compose.resources.painterResource

private const val STARTUP_STEP_TIMEOUT_MS = 8000L

/**
 * Decides whether the app must be unlocked at launch, based on the lock settings and the last
 * stored unlock time.
 */
private suspend fun shouldRequireAppUnlockOnLaunch(
    authState: AuthenticationUiState,
    preferenceManager: AppPreferenceManager
): Boolean {
    val settings = authState.authSettings
    // With both settings off, launch never locks and the preference store is not touched.
    if (!settings.requirePinOnAppOpen && !settings.requirePinOnAppResume) {
        return false
    }
    // The open-on-launch setting takes priority: when it is on, launch always locks and the stored
    // timestamp is never read.
    if (settings.requirePinOnAppOpen) {
        return true
    }
    // Resume-only lock: require unlock once the configured timeout has elapsed since the last unlock;
    // a missing or unparsable timestamp always requires unlock.
    val lastUnlock = preferenceManager.readAppUnlockTimestamp().firstOrNull()?.toLongOrNull() ?: return true
    // Zero or negative minutes are raised to 1 before conversion, so the lock never expires
    // instantly. For example, 5 minutes gives 300,000 ms.
    val timeoutMillis = settings.appLockTimeoutMinutes.coerceAtLeast(1) * 60_000L
    // Reaching the timeout exactly already requires unlock. A stored timestamp later than now
    // makes the difference negative, so no unlock is required.
    return OraClock.now().toEpochMilliseconds() - lastUnlock >= timeoutMillis
}

@Composable
fun SplashScreenContent(isDarkMode: Boolean) {
    var startAnimation by remember { mutableStateOf(false) }

    val alpha by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),
        label = "alpha"
    )

    // The logo grows from 92% to full size over the same 500 ms as the fade, so both finish
    // together.
    val scaleValue by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0.92f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),
        label = "scale"
    )

    // Flipping the flag after the first composition makes both animations run from their start
    // values to 1. If the flag started true, nothing would animate.
    LaunchedEffect(Unit) {
        startAnimation = true
    }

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
