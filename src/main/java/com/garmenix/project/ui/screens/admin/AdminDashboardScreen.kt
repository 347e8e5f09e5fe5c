/*
 * Builds the growth console screen by taking a dashboard screen model, a nudge screen model and a
 * GrowthConsoleIntentRouter from Koin, collecting their flows into Compose state and passing the
 * values to AdminDashboardContent. A set of LaunchedEffects reacts to state changes. They load the
 * dashboard, surface refresh errors, handle nudge events, apply a pending nudge against the loaded
 * stats, and open or prepare the nudge composer. The showComposerSheet flag is shared between the
 * nudge-event effect and the composer effect. Layout depends on width, and the adoption, usage and
 * referral screens are pushed from callbacks.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.ui.screens.admin.composables.AdminDashboardContent
import com.garmenix.project.ui.screens.admin.models.GrowthConsoleIntentRouter
import org.koin.compose.koinInject

/**
 * The Growth console: platform-wide signups, plans and nudges. Reachable only from the profile
 * entry that the backend enables for platform admins.
 */
class AdminDashboardScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val dashboardScreenModel = koinScreenModel<AdminDashboardScreenModel>()
        val nudgeScreenModel = koinScreenModel<AdminNudgeScreenModel>()
        val intentRouter = koinInject<GrowthConsoleIntentRouter>()
        val dashboardState = dashboardScreenModel.state.collectAsState()
        val nudgeState = nudgeScreenModel.state.collectAsState()
        val pendingNudge = intentRouter.pendingNudge.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val showComposerSheet = remember { mutableStateOf(false) }

        // Keyed on Unit, so this runs once each time the screen enters composition. Load is sent
        // first, then periodicDashboardLoad runs in the same coroutine, which is cancelled when
        // the screen leaves composition.
        LaunchedEffect(Unit) {
            dashboardScreenModel.onAction(AdminDashboardAction.Load)
            periodicDashboardLoad(dashboardScreenModel)
        }
        // Keyed on the error value, so the effect restarts only when the error changes. The same
        // error twice in a row does not run it again.
        LaunchedEffect(dashboardState.value.error) {
            showRefreshError(snackbarHostState, dashboardScreenModel, dashboardState)
        }
        LaunchedEffect(nudgeState.value.event) {
            handleNudgeEvents(nudgeScreenModel, snackbarHostState, dashboardScreenModel, nudgeState, showComposerSheet)
        }
        // Keyed on both the pending nudge and the stats. A nudge that arrives before the stats
        // have loaded is tried again once the stats change.
        LaunchedEffect(pendingNudge.value, dashboardState.value.stats) {
            applyPendingNudge(dashboardScreenModel, intentRouter, pendingNudge, dashboardState)
        }

        BoxWithConstraints {
            // maxWidth is only available inside BoxWithConstraints. When the width crosses the
            // threshold, isDesktop flips and restarts both effects keyed on it.
            val isDesktop = maxWidth >= DESKTOP_WIDTH_THRESHOLD
            LaunchedEffect(dashboardState.value.event, isDesktop) {
                openNudgeComposerEffect(nudgeScreenModel, isDesktop, dashboardScreenModel, dashboardState, showComposerSheet)
            }
            // The desktop composer panel follows the current selection.
            LaunchedEffect(dashboardState.value.selectedBusinessIds, dashboardState.value.filters, isDesktop) {
                if (isDesktop) prepareNudgeEffect(nudgeScreenModel, dashboardState)
            }
            AdminDashboardContent(
                isDesktop = isDesktop,
                state = dashboardState.value,
                nudgeState = nudgeState.value,
                onAction = remember(dashboardScreenModel) { AdminDashboardActionHandler(dashboardScreenModel) },
                onNudgeAction = remember(nudgeScreenModel) { nudgeActionRef(nudgeScreenModel) },
                onNavigateBack = { navigator.pop() },
                snackbarHostState = snackbarHostState,
                onOpenAdoption = { navigator.push(AdminFeatureAdoptionScreen()) },
                onOpenFeatureUsage = { navigator.push(AdminFeatureUsageScreen()) },
                onOpenReferrals = { businessId, _ -> navigator.push(AdminReferralDetailScreen(businessId)) },
            )
        }
    }
}
