/*
 * Builds the app's root Compose UI. It installs the image loader and shows a splash screen until
 * that screen hands over a start screen. From then on it hosts a Voyager Navigator inside the
 * theme and a snackbar scaffold, with a clock-warning banner drawn over everything whenever the
 * clock status is Wrong. While the app is resumed, a lifecycle effect reports foreground and
 * background to the authentication model, checks the device clock on a loop and refreshes realtime
 * sync after long absences. A separate effect runs background sync for as long as App is composed.
 * Back presses unwind the active tab stack first, then the root stack, and only then need a second
 * press to exit.
 */
package com.garmenix.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.compose.LifecycleResumeEffect

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.internal.BackHandler
import cafe.adriel.voyager.transitions.SlideTransition

import coil3.compose.setSingletonImageLoaderFactory

import com.garmenix.project.app.getPlatformBackHandler
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.background.registerDailySummaryJob
import com.garmenix.project.data.background.registerGoodMorningJob
import com.garmenix.project.data.sync.RealtimeSyncBridge
import com.garmenix.project.data.time.ClockGuard
import com.garmenix.project.domain.crash.CrashReporter
import com.garmenix.project.domain.time.ClockStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.helpers.oraImageLoader
import com.garmenix.project.ui.helpers.reportUserActivity
import com.garmenix.project.ui.screens.SplashScreen
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.ResetPasswordScreen
import com.garmenix.project.ui.screens.clock.ClockWarningBanner
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.LocalProductQuickLook
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookSettings
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.clearFocusOnTap
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.navigation.tabs.ActiveTabNavigatorHolder
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.theme.OraTheme

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * The first check runs at once on each resume, then once per interval until the next pause cancels
 * the loop.
 */
private val CLOCK_CHECK_INTERVAL: Duration = 5.minutes
// Only resync realtime if we were away this long, don't churn the connection on quick app switches.
private val FOREGROUND_REFRESH_AFTER = 30.seconds

@Composable
fun App(isDarkMode: Boolean? = null) {
    setSingletonImageLoaderFactory { context -> oraImageLoader(context) }

    // Null means the splash is showing; the shown code never sets it back to null, so the splash
    // is left behind for good once it has picked a screen.
    var startupScreen by remember { mutableStateOf<Screen?>(null) }
    // Epoch milliseconds of the last top-level back press; starting at 0 makes the first press
    // always miss the two-second window, because now minus 0 is far larger than 2000.
    var backPressedTime by remember { mutableLongStateOf(0L) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Scope tied to App's composition, so the clock loop and any pending snackbars are cancelled
    // if App leaves composition.
    val appScope = rememberCoroutineScope()
    val platformBackHandler = getPlatformBackHandler()
    val backgroundSyncManager = koinInject<BackgroundSyncManager>()
    val authenticationScreenModel = koinInject<AuthenticationScreenModel>()
    val authState by authenticationScreenModel.state.collectAsState()
    val userScreenModel = koinInject<UserScreenModel>()
    val userState by userScreenModel.state.collectAsState()
    val clockGuard = koinInject<ClockGuard>()
    val clockStatus by clockGuard.status.collectAsState()
    val realtimeSync = koinInject<RealtimeSyncBridge>()
    // Plain remember rather than saved state; it stays null until the first pause, so the first
    // resume after launch never refreshes realtime sync.
    var backgroundedAt by remember { mutableStateOf<Long?>(null) }

    // One lifecycle effect drives all foreground/background work, checks the device clock, and
    // refreshes realtime sync after a long pause.
    LifecycleResumeEffect(Unit) {
        // Foreground: stamp activity, then keep checking the device clock every `CLOCK_CHECK_INTERVAL`.
        authenticationScreenModel.onAction(AuthenticationAction.ReportAppForeground)
        val clockJob = appScope.launch {
            while (true) {
                // runCatching keeps a throwing check from ending the loop; the error is dropped
                // and the next attempt comes one interval later.
                runCatching { clockGuard.check() }
                delay(CLOCK_CHECK_INTERVAL)
            }
        }
        // Only resync realtime after a real absence (not quick app switches) so we don't churn the channels.
        backgroundedAt?.let { t0 ->
            if (OraClock.now().toEpochMilliseconds() - t0 >= FOREGROUND_REFRESH_AFTER.inWholeMilliseconds) {
                // Example: paused at 1,000,000 and resumed at 1,045,000 gives 45,000, which is at
                // least 30,000, so sync refreshes; resumed at 1,010,000 gives 10,000 and nothing
                // happens.
                realtimeSync.refresh()
            }
        }

        onPauseOrDispose {
            // Background: stop the clock loop and record the time for the absence gate above.
            clockJob.cancel()
            // Taken from OraClock, the same source the resume check compares against, so both
            // sides of the difference come from one clock.
            backgroundedAt = OraClock.now().toEpochMilliseconds()
            authenticationScreenModel.onAction(AuthenticationAction.ReportAppBackground)
        }
    }

    // Start the cross platform background sync manager for the app's lifetime.
    DisposableEffect(Unit) {
        // The effect is keyed on Unit, so the manager starts and the two jobs are registered once
        // per composition of App; the manager is stopped only when App leaves composition.
        backgroundSyncManager.start()
        registerDailySummaryJob()
        registerGoodMorningJob()
        onDispose { backgroundSyncManager.stop() }
    }

    // Only an explicit true picks the dark theme; null and false both give the light one.
    OraTheme(isDarkMode == true) {
        // The modifiers sit on the outermost Box, so activity reporting covers the splash, the
        // navigator and the banner alike.
        Box(modifier = Modifier.fillMaxSize().reportUserActivity { authenticationScreenModel.onAction(AuthenticationAction.RecordUserActivity) }.clearFocusOnTap()) {
            // Copied into a local val so the non-null smart cast holds for the Navigator call
            // below; a delegated var cannot be smart-cast.
            val logicalMainScreen = startupScreen
            if (logicalMainScreen == null) {
                SplashScreen { startupScreen = it }.Content()
            } else {
                Navigator(logicalMainScreen) { navigator ->
                    // Keep the crash reporter's screen key in sync with top of stack.
                    LaunchedEffect(navigator.lastItem) {
                        // simpleName is null for anonymous or local classes, which is why the
                        // fallback key is needed.
                        CrashReporter.setScreen(navigator.lastItem::class.simpleName ?: "Unknown")
                    }
                    // When auth state asks for a password reset, route to the reset screen.
                    LaunchedEffect(authState.navigateToResetPassword) {
                        // The effect reruns on every change of the flag, and this check stops a
                        // change to false from pushing; while the flag stays true, it pushes only
                        // once.
                        if (authState.navigateToResetPassword) {
                            navigator.push(ResetPasswordScreen())
                        }
                    }
                    BackHandler(enabled = true) {
                        // Read at press time, so whichever tab navigator is active at that moment
                        // gets first chance to pop.
                        val tabNavigator = ActiveTabNavigatorHolder.current
                        if (tabNavigator != null && tabNavigator.canPop) {
                            tabNavigator.pop()
                        } else if (navigator.canPop) {
                            navigator.pop()
                        } else {
                            // Top-level exit behavior: require double back press.
                            val now = OraClock.now().toEpochMilliseconds()
                            // Example: a press at 10,000 stores it and shows the hint; a second
                            // press at 11,500 gives 1,500, which is under 2000, so the app exits;
                            // a second press at 12,500 gives 2,500 and starts a new window
                            // instead.
                            if (now - backPressedTime < 2000) {
                                platformBackHandler.exitApp()
                            } else {
                                backPressedTime = now
                                appScope.launch {
                                    // showSnackbar suspends until the snackbar is dismissed, so it
                                    // is launched in appScope instead of blocking the back
                                    // callback.
                                    snackbarHostState.showSnackbar("Press back again to exit")
                                }
                            }
                        }
                    }

                    // Quick Look prefs exposed to the catalog; auto-disabling turns the setting off
                    // and tells the user how to turn it back on.
                    val productQuickLook = remember(
                        userState.isProductQuickLookEnabled,
                    ) {
                        // Rebuilt only when the enabled flag changes, so readers of
                        // LocalProductQuickLook get the same object between changes.
                        ProductQuickLookSettings(
                            enabled = userState.isProductQuickLookEnabled,
                            onTurnOff = {
                                userScreenModel.onAction(
                                    UserAction.SetProductQuickLookEnabled(false),
                                )
                                appScope.launch {
                                    snackbarHostState.showSnackbar(
                                        "Quick look is off. Turn it back " +
                                            "on in Store settings › Catalog.",
                                    )
                                }
                            },
                        )
                    }
                    // Every screen drawn by SlideTransition below reads the root navigator and the
                    // Quick Look settings from these locals.
                    CompositionLocalProvider(
                        LocalRootNavigator provides navigator,
                        LocalProductQuickLook provides productQuickLook,
                    ) {
                        // Zero content insets keep Scaffold from adding system-bar padding, so
                        // innerPadding holds only the space for its own slots, and imePadding then
                        // lifts the content above the keyboard.
                        Scaffold(
                            snackbarHost = { OraSnackbarHost(snackbarHostState) },
                            contentWindowInsets = WindowInsets(0, 0, 0, 0),
                        ) { innerPadding ->
                            Box(modifier = Modifier.padding(innerPadding).imePadding()) {
                                // Renders the navigator's top screen and animates pushes and pops;
                                // the clock banner after this block is drawn later in the same
                                // Box, so it sits on top.
                                SlideTransition(navigator)
                            }
                        }
                    }
                }
            }
            // Global banner
            (clockStatus as? ClockStatus.Wrong)?.let { wrong ->
                ClockWarningBanner(wrong, Modifier.align(Alignment.TopCenter))
            }
        }
    }
}
