/*
 * Shows product insights for the active business, behind the subscription gate for the Analytics
 * feature. Three Koin screen models feed it: the insights model, the business model (which
 * supplies the business id and the active business) and the subscription model (which supplies the
 * status for the gate). Once a business id exists the insights model is started, and its snackbar
 * events are shown and then consumed. The content's callbacks export the current tab as an xls
 * workbook, open a product's edit screen, or record a locked date. A locked date opens an upgrade
 * sheet that can push the Subscription screen on the root navigator.
 */
package com.garmenix.project.ui.screens.productinsights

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
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.order.HistoryUpgradeSheet
import com.garmenix.project.ui.screens.composables.order.historyUpgradeTarget
import com.garmenix.project.ui.screens.inventory.EditProductScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.utils.SubscriptionAccessGate

import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher

import java.util.Locale

import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

import org.koin.compose.koinInject

/**
 * Voyager screen with no constructor arguments, so all of its data comes from the injected screen
 * models.
 */
class ProductInsightsScreen : Screen {

    /**
     * Each state flow is collected as Compose state, so any change in insights, business or
     * subscription state recomposes this body.
     */
    @Composable
    override fun Content() {
        // Records a PRODUCT_INSIGHTS screen view.
        RecordScreenView(ScreenViewKey.PRODUCT_INSIGHTS)
        val navigator = LocalNavigator.currentOrThrow
        // Root navigator, used to push the Subscription screen from the upgrade sheet.
        val rootNavigator = LocalRootNavigator.currentOrThrow
        // koinScreenModel ties each model to this screen, so the models and their state survive
        // recomposition.
        val screenModel = koinScreenModel<ProductInsightsScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        val analyticsTracker = koinInject<AnalyticsTracker>()
        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()
        // The initial empty BusinessDomain is used until the flow emits; later code still guards
        // against a null business and then falls back to BusinessType.SalesStore.
        val business by businessState.activeBusiness.collectAsState(initial = BusinessDomain())

        // Remembered so the host and any queued snackbars outlive recomposition.
        val snackbarHostState = remember { SnackbarHostState() }
        // Coroutines started here are cancelled when this content leaves composition.
        val scope = rememberCoroutineScope()

        // The locked date the user tapped; drives the upgrade sheet.
        var lockedHistoryDate by remember { mutableStateOf<LocalDate?>(null) }

        // Keyed on Unit, so the view is tracked once each time the screen enters composition, not
        // on every recomposition.
        LaunchedEffect(Unit) { trackProductInsightsScreenViewed(analyticsTracker) }
        // Restarts whenever the business id changes; a null id sends nothing, so an id that goes
        // from null to "b1" triggers exactly one Start("b1").
        LaunchedEffect(businessState.businessId) {
            businessState.businessId?.let { screenModel.onAction(ProductInsightsAction.Start(it)) }
        }

        // View-level snackbar events.
        LaunchedEffect(state.event) {
            when (val event = state.event) {
                is ProductInsightsEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so the
                    // event is consumed only after it has been shown.
                    snackbarHostState.showSnackbar(event.message)
                    // Clearing the event stops the same message from showing again when the
                    // effect's key returns to an equal event.
                    screenModel.onAction(ProductInsightsAction.ConsumeEvent)
                }
                else -> Unit
            }
        }

        // Excel export sink; a null file means the user dismissed the dialog.
        val exportLauncher = rememberFileSaverLauncher { saved ->
            if (saved == null) return@rememberFileSaverLauncher
            // The saver callback is not a coroutine, so the suspending showSnackbar needs the
            // remembered scope.
            scope.launch {
                snackbarHostState.showSnackbar(if (saved != null) "Export saved" else "Export failed")
            }
        }

        // Passes the screen content to the gate together with the Analytics feature, the current
        // status and whether that status has loaded.
        SubscriptionAccessGate(
            navigator = navigator,
            status = subscriptionState.status,
            feature = GatedFeature.Analytics,
            hasLoaded = subscriptionState.hasLoaded,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .safeDrawingPadding(),
                contentAlignment = Alignment.TopStart,
            ) {
                // exportBytes may throw, and runCatching turns that into a snackbar. Lowercasing
                // with Locale.ROOT keeps the file name the same on every device locale, so a tab
                // named SALES becomes "product-insights-sales". onOpenInventory stays null until
                // the business id resolves.
                ProductInsightsContent(
                    state = state,
                    onAction = screenModel::onAction,
                    onBack = { navigator.pop() },
                    onExport = {
                        // Build the Excel workbook on-device from loaded data.
                        runCatching { state.exportBytes() }
                            .onSuccess { bytes ->
                                exportLauncher.launch(
                                    bytes,
                                    "product-insights-${state.tab.name.lowercase(Locale.ROOT)}",
                                    "xls",
                                )
                            }
                            .onFailure {
                                // Runs in the remembered scope because onFailure is not a
                                // coroutine.
                                scope.launch { snackbarHostState.showSnackbar("Couldn't export — try again") }
                            }
                    },
                    onLockedPeriod = { lockedHistoryDate = it },
                    // Opens the product's edit screen; only wired once the business id has resolved.
                    onOpenInventory = businessState.businessId?.let { businessId ->
                        { productId -> navigator.push(EditProductScreen(productId, businessId, business?.businessType ?: BusinessType.SalesStore)) }
                    },
                )
                // Bottom-centered status toasts.
                OraSnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
            // Locked date: show the upgrade sheet for the matching target, or clear it if there is none.
            lockedHistoryDate?.let { date ->
                historyUpgradeTarget(state.historyWindowDays)?.let { target ->
                    HistoryUpgradeSheet(
                        date = date,
                        historyWindowDays = state.historyWindowDays,
                        target = target,
                        onUpgrade = {
                            lockedHistoryDate = null
                            rootNavigator.push(SubscriptionScreen(target.tierName))
                        },
                        onDismiss = { lockedHistoryDate = null },
                    )
                } ?: run { lockedHistoryDate = null }
            }
        }
    }
}
