/*
 * Shows one customer's profile once the Customers entitlement check passes, and wires three screen
 * models to the UI: the profile model, the regular-order editor model, and the business and user
 * models that supply the ids. Each model's state flow is collected into Compose state, and every
 * new event value relaunches a handler that can show a snackbar or navigate. The scrollable
 * profile content, the snackbar host and two optional sheets (the regular-order editor and the
 * customer edit form) are layered in one box, and each sheet is driven only by its model's state.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.CustomerOrderStart
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.customers.form.CustomerFormSheet
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorSheet
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.theme.oraSemanticColors

import org.koin.compose.koinInject

/**
 * The customer-profile screen for one customer.
 *
 * The screen owns three concerns: the profile [CustomerProfileScreenModel] (details
 * and the edit form), the regular-order editor (its own sheet), and the one-tap
 * start — which hands the order to the [CustomerOrderRouter] and pops back to the
 * root screen.
 */
class CustomerProfileScreen(internal val customerId: String) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        // Entitlement gate: once the subscription has loaded, a user without the
        // Customers entitlement is handed off before the profile loads.
        val subscription = koinScreenModel<SubscriptionScreenModel>()
        val subscriptionState by subscription.state.collectAsState()
        // Until the subscription has loaded, this condition is false, so the profile renders
        // normally; the gate can only redirect after loading.
        if (subscriptionState.hasLoaded &&
            !EntitlementUseCase.check(GatedFeature.Customers, subscriptionState.status).isAllowed
        ) {
            // The Unit key runs the navigation once while this branch stays composed, and the
            // return skips all of the profile's models and UI.
            LaunchedEffect(Unit) { navigator.navigateToSubscription() }
            return
        }

        val screenModel = koinScreenModel<CustomerProfileScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val editorScreenModel = koinScreenModel<RegularOrderEditorScreenModel>()
        val orderRouter: CustomerOrderRouter = koinInject()
        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val editorState by editorScreenModel.state.collectAsState()
        // remember keeps one snackbar host across recompositions, so messages queued by the event
        // handlers are not lost when state changes.
        val snackbarHostState = remember { SnackbarHostState() }
        val uriHandler = LocalUriHandler.current
        oraSemanticColors()

        // Load this customer for the current business. Re-runs when the business or
        // the customer id changes.
        val businessId = businessState.businessId
        // Keyed on both ids, so a business switch or a different customer reloads. Without a
        // business nothing is started.
        LaunchedEffect(businessId, customerId) {
            // mutableStateOf wraps a fresh state holding the business state as it was at launch,
            // so the model sees that snapshot rather than later updates.
            screenModel.startCustomerProfile(mutableStateOf(businessState), this@CustomerProfileScreen)
        }

        val saveEvent = state.event
        // Keyed on the event value, so each distinct event starts a new handler and cancels the
        // previous one, while an unchanged event does not re-run it.
        LaunchedEffect(saveEvent) {
            // Like the load call, the handler receives a new state object holding the profile
            // state captured when this effect launched.
            screenModel.handleProfileEvent(snackbarHostState, navigator, mutableStateOf(state))
        }

        val editorEvent = editorState.event
        LaunchedEffect(editorEvent) {
            // The editor's events go through handleEditorEvent rather than the profile model, with
            // the same snapshot-wrapping pattern as the profile handler.
            handleEditorEvent(snackbarHostState, editorScreenModel, mutableStateOf(editorState))
        }

        // Start from a regular order: hand it to the router, then pop back to the root screen.
        val onStartRegularOrder: (RegularOrderDomain) -> Unit = { regular ->
            orderRouter.start(
                CustomerOrderStart(
                    regular.customerId,
                    regular.items,
                    regular.id,
                ),
            )
            navigator.popUntilRoot()
        }

        // Does nothing until a customer summary and a business id are both present; a missing
        // active user falls back to an empty string rather than blocking the open.
        val onEditRegularOrder: () -> Unit = editRegularOrder@{
            val customer = state.summary?.customer ?: return@editRegularOrder
            val currentBusinessId = businessState.businessId ?: return@editRegularOrder
            val activeUserId = userState.currentActiveUser?.userId ?: ""
            editorScreenModel.onAction(RegularOrderEditorAction.Open(currentBusinessId, activeUserId, customer))
        }

        androidx.compose.foundation.layout.Box(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding(),
        ) {
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Back pops just this screen, unlike starting a regular order, which pops all the
                // way to the root.
                MoneyTopBar("Customer", null, onBack = { navigator.pop() })

                androidx.compose.foundation.layout.Box(
                    modifier = Modifier.fillMaxSize()
                        .verticalScroll(androidx.compose.foundation.rememberScrollState()),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // The clock is read on every recomposition of this block, so any time-relative
                    // text in the content is as current as the latest recomposition.
                    val now = OraClock.now()
                    CustomerProfileContent(
                        state = state,
                        now = now,
                        onAction = screenModel::onAction,
                        onOpenLink = { target -> runCatching { uriHandler.openUri(target) } },
                        onStartRegularOrder = onStartRegularOrder,
                        onEditRegularOrder = onEditRegularOrder,
                        modifier = Modifier.widthIn(max = 760.dp).padding(16.dp),
                    )
                }
            }

            // Placed after the column in the box, so it draws above the scrolling content at the
            // bottom edge.
            OraSnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }

        // The editor sheet is composed only while the editor state is open, and closing it is left
        // to the editor model's actions.
        if (editorState.isOpen) {
            RegularOrderEditorSheet(
                state = editorState,
                onAction = editorScreenModel::onAction,
            )
        }

        // A non-null form means an edit is in progress; copying it into a local val lets the null
        // check smart-cast it for the sheet.
        val form = state.form
        if (form != null) {
            // Every form interaction goes back through the profile model as an action, so the
            // sheet holds no edit state of its own.
            CustomerFormSheet(
                title = "Edit customer",
                subtitle = "Changes reach every till",
                form = form,
                isSaving = state.isSaving,
                showRegular = false,
                onFormChange = { screenModel.onAction(CustomerProfileAction.FormChanged(it)) },
                onSave = { screenModel.onAction(CustomerProfileAction.SaveEdit) },
                onDismiss = { screenModel.onAction(CustomerProfileAction.CancelEdit) },
            )
        }
    }
}
