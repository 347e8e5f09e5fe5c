/*
 * Renders the stock tracker by wiring three Koin screen models (stock tracker, business, user) to
 * the stateless StockTrackerContent through a StockTrackerCallbacks bundle. Business and user
 * state reach start-up and the people list through LaunchedEffects that read rememberUpdatedState
 * holders, so those effects see current values without restarting on every change. Two pieces of
 * local state, a pending confirmation and a locked history date, each drive a dialog or sheet
 * drawn after the main content. Each is cleared on confirm, dismiss or upgrade. Export turns state
 * into bytes and hands them to a file saver, and every outcome is reported through the shared
 * snackbar host.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.order.HistoryUpgradeSheet
import com.garmenix.project.ui.screens.composables.order.historyUpgradeTarget
import com.garmenix.project.ui.screens.inventory.EditProductScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirm
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirmKind
import com.garmenix.project.ui.screens.user.UserScreenModel
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import org.koin.compose.koinInject

class StockTrackerScreen : Screen {

    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.INVENTORY_TRACKER)
        val navigator = LocalNavigator.currentOrThrow
        val rootNavigator = LocalRootNavigator.currentOrThrow
        val screenModel = koinScreenModel<StockTrackerScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val analyticsTracker = koinInject<AnalyticsTracker>()
        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        // The active business is a flow collected with a blank BusinessDomain until it first
        // emits; the later navigation code still treats the value as possibly null.
        val business by businessState.activeBusiness.collectAsState(BusinessDomain())
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        // A non-null date shows the history upgrade sheet; setting it back to null hides the
        // sheet.
        var lockedHistoryDate by remember { mutableStateOf<LocalDate?>(null) }

        // A non-null request shows the confirmation dialog for a reject or revert.
        var confirm by remember { mutableStateOf<StockTrackerConfirm?>(null) }

        // The Unit key runs this once each time the screen enters composition, not on
        // recomposition.
        LaunchedEffect(Unit) { trackScreenViewed(analyticsTracker = analyticsTracker) }

        // These holders let the effects below read the latest state while being keyed only on
        // narrower values, so a state change alone does not cancel a running effect.
        val businessStateHolder = rememberUpdatedState(businessState)
        val userStateHolder = rememberUpdatedState(userState)
        val stateHolder = rememberUpdatedState(state)
        // Keyed on businessId, so switching business cancels the running start-up and launches it
        // again for the new id.
        LaunchedEffect(key1 = businessState.businessId) {
            startStockTracker(
                businessState = businessStateHolder,
                screenModel = screenModel,
            )
        }

        // Fall back to the session role when the active user's role is not cached
        val targetRole = userState.currentActiveUser?.let {
            // For example, if the active user's roleId is missing from rolesCache, the session
            // userRole is used; with no active user at all, userRole is used directly.
            userState.rolesCache[it.roleId] ?: userState.userRole
        } ?: userState.userRole
        // A null role counts as not owner.
        val isOwner = targetRole?.roleName == DomainPredefinedRole.OWNER

        // Reruns whenever the user list or the owner flag changes.
        LaunchedEffect(userState.usersList, isOwner) {
            setStockTrackerPeople(
                screenModel = screenModel,
                isOwner = isOwner,
                userState = userStateHolder,
            )
        }

        // Each new event value restarts the handler, which reads the current state through the
        // holder rather than a stale capture.
        LaunchedEffect(state.event) {
            handleStockTrackerEvent(
                snackbarHostState = snackbarHostState,
                screenModel = screenModel,
                state = stateHolder,
            )
        }

        // The result callback is not a coroutine, so the snackbar is shown from the composition's
        // coroutine scope.
        val exportLauncher = rememberFileSaverLauncher(
            onResult = { file ->
                scope.launch { showExportResultSnackbar(snackbarHostState, file) }
            },
        )

        // Rebuilt on every recomposition, so onExport always encodes the current state. If
        // exportBytes throws, only the failure snackbar is shown and the file saver never opens.
        // onOpenInventory is null when no businessId is set, and business type falls back to
        // SalesStore.
        val callbacks = StockTrackerCallbacks(
            onAction = screenModel::onAction,
            onBack = { navigator.pop() },
            onExport = {
                runCatching { state.exportBytes() }.onSuccess { bytes ->
                    exportLauncher.launch(bytes = bytes, baseName = "stock-changes", extension = "xls")
                }.onFailure { scope.launch { showExportFailedSnackbar(snackbarHostState) } }
            },
            onLockedPeriod = { day -> lockedHistoryDate = day },
            onOpenInventory = businessState.businessId?.let { businessId ->
                { productId: String ->
                    navigator.push(
                        EditProductScreen(
                            productId = productId,
                            businessId = businessId,
                            businessType = business?.businessType ?: BusinessType.SalesStore,
                        ),
                    )
                }
            },
            onConfirm = { request -> confirm = request },
        )

        // The snackbar host is drawn after the content inside the same Box, so it sits on top,
        // pinned to the bottom centre.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            StockTrackerContent(
                state = state,
                callbacks = callbacks,
            )

            OraSnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }

        // Clearing confirm before dispatching hides the dialog even if the action takes time.
        confirm?.let { request ->
            StockTrackerConfirmDialog(
                confirm = request,
                onConfirm = {
                    confirm = null
                    when (request.kind) {
                        // Both kinds dispatch only the change id to the screen model.
                        StockTrackerConfirmKind.REJECT -> screenModel.onAction(
                            StockTrackerAction.Reject(request.change.id),
                        )
                        StockTrackerConfirmKind.REVERT -> screenModel.onAction(
                            StockTrackerAction.Revert(request.change.id),
                        )
                    }
                },
                onDismiss = { confirm = null },
            )
        }

        // The sheet is offered only when historyUpgradeTarget finds a higher tier for the current
        // history window.
        lockedHistoryDate?.let { day ->
            val upgrade = historyUpgradeTarget(state.historyWindowDays)
            if (upgrade != null) {
                // Upgrading clears the locked date first, then opens the subscription screen on
                // the root navigator instead of the local one used for back and product editing.
                HistoryUpgradeSheet(
                    date = day,
                    historyWindowDays = state.historyWindowDays,
                    target = upgrade,
                    onUpgrade = {
                        lockedHistoryDate = null
                        rootNavigator.push(SubscriptionScreen(preselectedTier = upgrade.tierName))
                    },
                    onDismiss = { lockedHistoryDate = null },
                )
            } else {
                // No higher tier to offer, so drop the locked date
                lockedHistoryDate = null
            }
        }
    }
}
