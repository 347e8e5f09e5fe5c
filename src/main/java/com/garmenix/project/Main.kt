package com.garmenix.project

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Notification
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberTrayState
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.app.ActivationResult
import com.garmenix.project.app.BACKGROUND_NOTICE_TITLE
import com.garmenix.project.app.DesktopSingleInstance
import com.garmenix.project.app.LowDiskSpaceBanner
import com.garmenix.project.app.backgroundNoticeMessage
import com.garmenix.project.app.closeDesktopResources
import com.garmenix.project.app.initKoin
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.app.installAppReopenHandler
import com.garmenix.project.app.showAlreadyRunningNotice
import com.garmenix.project.app.showStartupFailedNotice
import com.garmenix.project.common.utils.daysUntilEpochMillis
import com.garmenix.project.domain.crash.CrashReporter
import com.garmenix.project.domain.crash.HeapPressureMonitor
import com.garmenix.project.domain.crash.StartupPhase
import com.garmenix.project.domain.crash.StartupReporter
import com.garmenix.project.domain.crash.StartupStallWatcher
import com.garmenix.project.domain.crash.StartupTracker
import com.garmenix.project.domain.crash.UiFreezeWatchdog
import com.garmenix.project.domain.crash.freeDiskSpaceMb
import com.garmenix.project.domain.crash.isLowDiskSpace
import com.garmenix.project.domain.crash.reportLowDiskSpace
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.generated.resources.Res
import com.garmenix.project.generated.resources.icon
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.composables.navigation.LocalAppUpdateAction
import com.garmenix.project.ui.screens.composables.navigation.LocalBottomUpdateBannerContent
import com.garmenix.project.ui.screens.composables.navigation.LocalRailBannerContent
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.navigation.TrialRailBanner
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.theme.OraTheme
import com.garmenix.project.update.DesktopUpdateBanner
import com.garmenix.project.update.DesktopUpdateDialog
import com.garmenix.project.update.DesktopUpdateManager
import com.garmenix.project.update.DesktopUpdateRailBanner
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.parseFragmentAndImportSession
import kotlinx.coroutines.launch
import java.io.File
import kotlin.system.exitProcess
import org.jetbrains.compose.resources.painterResource
import org.koin.java.KoinJavaComponent

/**
 * Created at file level and started once application begins composing.
 */
private val uiFreezeWatchdog = UiFreezeWatchdog()

private val heapPressureMonitor = HeapPressureMonitor()

/**
 * One-instance lock + activator, see [DesktopSingleInstance]. Shared by [main] and the main window.
 */
internal val singleInstance = DesktopSingleInstance(File(System.getProperty("user.home"), ".ora"))

/**
 * Tracks the startup phases; each phase reported through [completeStartup] closes the current step
 * and opens the next.
 */
private val startupTracker = StartupTracker()

/**
 * Closes the current startup step at [phase] and reports the finished step.
 */
internal fun completeStartup(phase: StartupPhase) {
    // complete returns null when no step was closed, and then nothing is reported.
    startupTracker.complete(phase)?.let { StartupReporter.stepDone(startupTracker, it) }
}

/**
 * Opens the session that a password-recovery link (com.garmenix.project://reset-callback#access_token=…&type=recovery)
 * carries, then the form that sets the new password.
 */
@OptIn(SupabaseInternal::class)
internal fun openRecoveryLink(
    link: String,
    auth: Auth = KoinJavaComponent.get<SupabaseClient>(SupabaseClient::class.java).auth,
    model: AuthenticationScreenModel = KoinJavaComponent.get(AuthenticationScreenModel::class.java),
) = auth.parseFragmentAndImportSession(link.substringAfter('#', "")) { session ->
    if (session != null) model.onAction(AuthenticationAction.OnPasswordRecoveryLinkOpened)
}

/** [args]: a link that the desktop hands over (see [openRecoveryLink]). */
fun main(args: Array<String>) {
    // Init the crash reporter first (empty DSN when ora.DESKTOP_SENTRY_DSN is unset) so even
    // startup failures below are reported.
    CrashReporter.init(System.getProperty("ora.DESKTOP_SENTRY_DSN").orEmpty())
    completeStartup(StartupPhase.JAVA)
    // Watchdog for an early boot stall.
    StartupStallWatcher(startupTracker).start()

    try {
        // ── Instance check ────────────────────────────────────────────────────────────────
        // Allow exactly one copy. A second launch wakes the running one, hands it its link and exits.
        if (!singleInstance.acquire()) {
            // The running copy did not respond to the activation: report it and tell the user
            // instead of exiting invisibly.
            if (singleInstance.activateRunning(args.firstOrNull()) == ActivationResult.NOT_RESPONDING) {
                // Reported before the notice is shown, so the failure is recorded even if the user
                // never dismisses the notice.
                StartupReporter.runningCopyNotResponding()
                showAlreadyRunningNotice()
            }
            // The second copy always exits with status 0, whether or not activation worked, and
            // before Koin or any window is set up.
            exitProcess(0)
        }
        completeStartup(StartupPhase.INSTANCE_CHECK)

        // ── App setup ────────────────────────────────────────────────────────────────────
        applyWindowsRenderFallback()
        // Installed before application, so it is already in place when the Tray below is created.
        installTrayIconEventGuard()
        // Must run before application: the window content resolves UserScreenModel,
        // AppPreferenceManager and DesktopUpdateManager through KoinJavaComponent.inject.
        initKoin()
        // Built here, before the window: its constructor checks the network on the calling thread
        // and can block for up to 3 s, which on the UI thread would freeze the window.
        KoinJavaComponent.get<NetworkMonitor>(NetworkMonitor::class.java)
        singleInstance.onLink = ::openRecoveryLink
        args.firstOrNull()?.let(::openRecoveryLink)
        completeStartup(StartupPhase.APP_SETUP)

        // Read disk space once per process, before window creation, and report a low-space
        // launch once rather than every time the window is reopened from the tray.
        val lowDiskFreeMb = freeDiskSpaceMb().takeIf(::isLowDiskSpace)?.also(::reportLowDiskSpace)

        application {
            uiFreezeWatchdog.start()
            heapPressureMonitor.start()

            // Starts visible; closing the window with X only hides it and the app keeps running
            // in the tray.
            var isWindowVisible by remember { mutableStateOf(true) }
            // The "still running" notice is shown only on the first window close of this process.
            var backgroundNoticeShown by remember { mutableStateOf(false) }
            // The window opens centred on screen.
            val windowState = rememberWindowState(position = WindowPosition(Alignment.Center))
            val trayState = rememberTrayState()

            // Let an OS "reopen the app" request show the hidden window too.
            DisposableEffect(Unit) {
                // Clearing isMinimized as well as setting visibility makes a window that was
                // minimized before hiding come back restored.
                installAppReopenHandler {
                    isWindowVisible = true
                    windowState.isMinimized = false
                }
                // Nothing is removed on dispose, so the reopen handler stays installed for the
                // rest of the process.
                onDispose {}
            }

            // Clicking the tray icon shows the window. Because closing only hides it, Quit here
            // and the update install are the only paths that call exitApplication.
            Tray(
                icon = painterResource(Res.drawable.icon),
                state = trayState,
                tooltip = "Ora",
                onAction = { isWindowVisible = true },
                menu = {
                    Item("Open Ora", onClick = { isWindowVisible = true })
                    Item("Quit", onClick = ::exitApplication)
                }
            )

            // Loaded once and used as the window icon.
            val appIcon = painterResource(Res.drawable.icon)
            Window(
                onCloseRequest = {
                    // Hide to the tray rather than quit.
                    isWindowVisible = false
                    // Explain once that the process lives on in the tray. Quitting stays in the
                    // tray menu.
                    if (!backgroundNoticeShown) {
                        // The flag is set before sending, so later close requests only hide the
                        // window.
                        backgroundNoticeShown = true
                        trayState.sendNotification(
                            Notification(
                                title = BACKGROUND_NOTICE_TITLE,
                                message = backgroundNoticeMessage(),
                            ),
                        )
                    }
                },
                state = windowState,
                visible = isWindowVisible, // ← controls hide/show
                title = "Ora",
                icon = appIcon,
            ) {
                // A second launch shows and raises this window; the always-on-top round trip
                // brings it in front of other apps.
                DisposableEffect(window) {
                    // Set again whenever window changes. onDispose does not clear it, so the
                    // handler from the latest window stays registered.
                    singleInstance.onActivate = {
                        isWindowVisible = true
                        windowState.isMinimized = false
                        // Toggling always-on-top forces the window above other apps. Resetting it
                        // afterwards keeps the window from staying pinned on top.
                        window.isAlwaysOnTop = true
                        window.toFront()
                        window.requestFocus()
                        window.isAlwaysOnTop = false
                    }
                    onDispose {}
                }

                // Raises the window once on first composition, so it is not left behind the
                // launching terminal or file manager.
                LaunchedEffect(Unit) { window.toFront() }
                // Closes the WINDOW and FIRST_FRAME startup steps.
                LaunchedEffect(Unit) { awaitWindowStartup() }

                val userScreenModel: UserScreenModel by KoinJavaComponent.inject(UserScreenModel::class.java)
                val appPreferenceManager: AppPreferenceManager by KoinJavaComponent.inject(AppPreferenceManager::class.java)
                val desktopUpdateManager: DesktopUpdateManager by KoinJavaComponent.inject(DesktopUpdateManager::class.java)

                val userState by userScreenModel.state.collectAsState()
                val desktopUpdateState by desktopUpdateManager.state.collectAsState()
                // Effective theme: SYSTEM follows the OS, otherwise the user's explicit choice.
                val systemDark = isSystemInDarkTheme()
                // LIGHT is used until the flow emits, so the first frames can be light even when
                // the stored mode is DARK.
                val themeMode = userState.themeMode.collectAsState(ThemeMode.LIGHT).value
                val isDarkMode = when (themeMode) {
                    ThemeMode.DARK -> true
                    ThemeMode.LIGHT -> false
                    ThemeMode.SYSTEM -> systemDark
                }

                // Keyed on Unit, so it runs once while this window's content stays composed.
                // Hiding the window with visible = false does not restart it.
                LaunchedEffect(Unit) { desktopUpdateManager.start() }

                LaunchedEffect(Unit) { window.requestFocus() }

                CompositionLocalProvider(
                    LocalAppUpdateAction provides { desktopUpdateManager.retryNow(true) },
                    LocalBottomUpdateBannerContent provides {
                        DesktopUpdateBanner(
                            state = desktopUpdateState,
                            onRetry = desktopUpdateManager::retryNow,
                            onDismiss = desktopUpdateManager::dismissPrompt,
                            onInstall = {
                                desktopUpdateManager.installDownloadedUpdate {
                                    // Quit cleanly; the installer launches a fresh copy.
                                    exitApplication()
                                }
                            },
                        )
                    },
                    LocalRailBannerContent provides { expanded ->
                        val navigator = LocalRootNavigator.currentOrThrow
                        // The screen model is scoped to the root navigator, so the rail banner and
                        // SubscriptionScreen share one state.
                        val subscriptionScreenModel = navigator.koinNavigatorScreenModel<SubscriptionScreenModel>()
                        val subscriptionState by subscriptionScreenModel.state.collectAsState()
                        // Tier of the trial nudge last dismissed, persisted across launches.
                        val dismissedThreshold by appPreferenceManager.readTrialNudgeDismissedThreshold()
                            .collectAsState(initial = 0)
                        val scope = rememberCoroutineScope()
                        // Session dismissal; reset whenever the trial expiration changes.
                        var trialBannerDismissed by remember(subscriptionState.status.trialExpirationDateMillis) {
                            mutableStateOf(false)
                        }
                        // Null when there is no trial expiration, which maps to tier 0 below.
                        val daysLeft = subscriptionState.status.trialExpirationDateMillis?.let { daysUntilEpochMillis(it) }
                        // Nudge tiers: 1, 3 and 7 days left; 0 means no tier.
                        val currentThreshold = when {
                            daysLeft == null -> 0
                            daysLeft <= 1 -> 1
                            daysLeft <= 3 -> 3
                            daysLeft <= 7 -> 7
                            else -> 0
                        }
                        // A persisted dismissal only hides the banner at the same tier. Dismissing
                        // at tier 7 brings the nudge back once daysLeft drops to 3. Tier 0 never
                        // matches, so a stored value cannot hide a banner when no tier applies.
                        val dismissedFromPreferences = currentThreshold > 0 && dismissedThreshold == currentThreshold
                        // Trial nudge stacked above the update banner in the rail end-slot.
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            TrialRailBanner(
                                status = subscriptionState.status,
                                visible = !trialBannerDismissed && !dismissedFromPreferences,
                                expanded = expanded,
                                onClick = { navigator.push(SubscriptionScreen()) },
                                onDismiss = {
                                    trialBannerDismissed = true
                                    scope.launch {
                                        // Recomputes the tier at dismissal time with the same
                                        // ladder as currentThreshold. Keep the two ladders
                                        // identical, or the stored value will never equal
                                        // currentThreshold and the dismissal will not stick across
                                        // launches.
                                        val days = subscriptionState.status.trialExpirationDateMillis
                                            ?.let { daysUntilEpochMillis(it) }
                                        val threshold = when {
                                            days == null -> 0
                                            days <= 1 -> 1
                                            days <= 3 -> 3
                                            days <= 7 -> 7
                                            else -> 0
                                        }
                                        // Writes 0 when no tier applies at dismissal time.
                                        appPreferenceManager.saveTrialNudgeDismissedThreshold(threshold)
                                    }
                                },
                            )
                            DesktopUpdateRailBanner(
                                state = desktopUpdateState,
                                expanded = expanded,
                                onRetry = desktopUpdateManager::retryNow,
                                onDismiss = desktopUpdateManager::dismissPrompt,
                                onInstall = {
                                    desktopUpdateManager.installDownloadedUpdate {
                                        // Quit cleanly; the installer launches a fresh copy.
                                        exitApplication()
                                    }
                                },
                            )
                        }
                    },
                ) {
                    // Dismissing the low-disk banner lasts for this process only.
                    var lowDiskBannerDismissed by remember { mutableStateOf(false) }
                    Column {
                        // lowDiskFreeMb is non-null only if disk space was low at launch.
                        if (lowDiskFreeMb != null && !lowDiskBannerDismissed) {
                            // The banner sits outside App and gets no theme from it, so it is
                            // wrapped here with the same dark-mode flag.
                            OraTheme(darkTheme = isDarkMode) {
                                LowDiskSpaceBanner(
                                    freeMb = lowDiskFreeMb,
                                    onDismiss = { lowDiskBannerDismissed = true },
                                )
                            }
                        }
                        // weight(1f) gives App the height left below the optional banner.
                        Box(modifier = Modifier.weight(1f)) { App(isDarkMode = isDarkMode) }
                    }
                }

                // Update dialog, themed like the rest of the app.
                OraTheme(darkTheme = isDarkMode) {
                    DesktopUpdateDialog(
                        state = desktopUpdateState,
                        onRetry = desktopUpdateManager::retryNow,
                        onDismiss = desktopUpdateManager::dismissPrompt,
                        onInstall = {
                            desktopUpdateManager.installDownloadedUpdate {
                                // Quit cleanly; the installer launches a fresh copy.
                                exitApplication()
                            }
                        },
                    )
                }
            }
        }
        // Release desktop resources once the application has ended.
        closeDesktopResources()
    } catch (e: Throwable) {
        // Report the phase the launch died in and name it in the notice.
        val stuckAt = startupTracker.currentPhase
        // The phase is read before reporting, so the notice names the phase that was in effect
        // when the throw reached here.
        StartupReporter.failed(startupTracker, e)
        showStartupFailedNotice(stuckAt, e)
        // Status 1 separates a failed launch from the status 0 exit of a second copy.
        exitProcess(1)
    }
}
