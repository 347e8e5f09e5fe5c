/*
 * Shows a business's customers with a profile panel or screen, once the subscription allows the
 * Customers feature. Content first checks the entitlement, then gets screen-scoped models for the
 * list, profile, business, user and regular-order editor, and collects their state flows. Keyed
 * effects start the list when the business or user id changes, load the selected profile, and turn
 * each model's one-off events into snackbars. The layout width decides whether opening a customer
 * selects it in place or pushes a profile screen. Form and editor sheets are composed after the
 * main box and appear only while their model state asks for them.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.CustomerOrderStart
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.moneyDesktopBreakpoint
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.customers.form.CustomerFormSheet
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileAction
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileEvent
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileScreen
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorEvent
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorSheet
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel

import org.koin.compose.koinInject

/**
 * Customers list and profile, gated behind the Customers entitlement.
 *
 * Customer taps open [CustomerProfileScreen] on narrow layouts and select in place on desktop;
 * regular-order callbacks start an order or open the regular-order editor.
 */
class CustomersScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val subscriptionScreenModel: SubscriptionScreenModel = koinScreenModel()
        // Until hasLoaded turns true the gate below is skipped, so the customers content renders
        // and the screen view is recorded while the subscription status is still unknown.
        val subscriptionState by subscriptionScreenModel.state.collectAsState()

        // Gate before recording the screen view so a paywalled screen is never recorded.
        if (subscriptionState.hasLoaded) {
            val decision = EntitlementUseCase.check(
                feature = GatedFeature.Customers,
                status = subscriptionState.status
            )
            if (!decision.isAllowed) {
                // Keyed on Unit, so the navigation effect runs once while this denied branch stays
                // in composition, not on every recomposition.
                LaunchedEffect(Unit) {
                    contentNavigateEffect(navigator)
                }
                // Returning here keeps every model, effect and sheet below out of composition, so
                // nothing is loaded for a denied user.
                return
            }
        }
        RecordScreenView(ScreenViewKey.CUSTOMERS)

        // Each koinScreenModel call resolves a ScreenModel tied to this screen's lifecycle, so
        // list, selection and form state survive recomposition.
        val screenModel: CustomersScreenModel = koinScreenModel()
        val profileScreenModel: CustomerProfileScreenModel = koinScreenModel()
        val businessScreenModel: BusinessScreenModel = koinScreenModel()
        val userScreenModel: UserScreenModel = koinScreenModel()
        val state by screenModel.state.collectAsState()
        val profileState by profileScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val editorScreenModel: RegularOrderEditorScreenModel = koinScreenModel()
        val editorState by editorScreenModel.state.collectAsState()
        val orderRouter: CustomerOrderRouter = koinInject()
        // One remembered host is shared by the editor, list and profile event effects, so their
        // snackbars queue in one place instead of being lost on recomposition.
        val snackbarHostState = remember { SnackbarHostState() }

        // Surface regular-order editor results as snackbars.
        LaunchedEffect(editorState.event) {
            // The mutableStateOf wrapper is built during the composition that launched the effect,
            // so it holds the editor state as it was when the event key last changed.
            contentSnackbarEffect(snackbarHostState, editorScreenModel, mutableStateOf(editorState))
        }

        val uriHandler = LocalUriHandler.current

        // Hand the resolved business and cashier down so list loading stays a ScreenModel concern.
        val businessId = businessState.businessId
        // Null when no user is active; the editor callbacks below then pass an empty string
        // through orEmpty.
        val userId = userState.currentActiveUser?.userId
        // Keyed on both ids, so the list reloads whenever the business or the active user changes.
        // Without a business nothing starts; with no active user the start still runs, with an
        // empty userId.
        LaunchedEffect(businessId, userId) {
            contentStartEffect(businessId, screenModel, mutableStateOf(userState))
        }

        // Load the profile of the selected customer once both it and the business are known.
        val selectedCustomerId = state.selectedCustomerId
        LaunchedEffect(selectedCustomerId, businessId) {
            // Passes the list state as it was when either key last changed, so the effect reads
            // the selection that triggered it.
            contentProfileEffect(businessId, mutableStateOf(state), profileScreenModel)
        }

        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding()
        ) {
            // Comparing the measured width with the shared breakpoint picks the layout. A width at
            // or above the breakpoint keeps the profile beside the list; a narrower one leaves the
            // list alone.
            val isDesktop = maxWidth >= moneyDesktopBreakpoint
            // On desktop the selection goes into CustomersScreenModel state, which in turn
            // retriggers the profile effect above. On narrow layouts a new CustomerProfileScreen
            // is pushed, and the selection here is left alone.
            val openCustomer: (String) -> Unit = { customerId ->
                if (isDesktop) screenModel.onAction(CustomersAction.Select(customerId))
                else navigator.push(CustomerProfileScreen(customerId))
            }

            // Launched inside the box because the list event handler needs isDesktop. The effect
            // is keyed only on the event, so a width change across the breakpoint while it runs
            // does not restart it with the new value.
            LaunchedEffect(state.event) {
                customersEventEffect(snackbarHostState, screenModel, isDesktop, navigator, mutableStateOf(state))
            }

            LaunchedEffect(profileState.event) {
                // Gets both models, so a profile event can also act on the list model.
                customerProfileEventEffect(snackbarHostState, profileScreenModel, screenModel, mutableStateOf(profileState))
            }

            // All user input flows back through these callbacks into the screen models or
            // navigator; CustomersContent receives only state.
            CustomersContent(
                state = state, profileState = profileState,
                callbacks = CustomersCallbacks(
                    onAction = screenModel::onAction,
                    onProfileAction = profileScreenModel::onAction,
                    onOpenCustomer = openCustomer, onOpenLink = { uri ->
                        runCatching { uriHandler.openUri(uri) }
                    },

                    // Start an order from a regular order and return to the root screen.
                    onStartRegularOrder = { regular ->
                        orderRouter.start(
                            CustomerOrderStart(
                                customerId = regular.customerId,
                                items = regular.items,
                                regularOrderId = regular.id
                            )
                        )
                        navigator.popUntilRoot()
                    }, onEditRegularOrder = {
                        val customer = profileState.summary?.customer
                        if (customer != null && businessId != null) {
                            // Does nothing until the profile summary has a customer and the
                            // business id is known, so a tap before loading finishes is ignored.
                            editorScreenModel.onAction(
                                RegularOrderEditorAction.Open(
                                    businessId = businessId,
                                    userId = userState.currentActiveUser?.userId.orEmpty(),
                                    customer = customer
                                )
                            )
                        }
                    },

                    // Open the regular-order editor for the given customer.
                    onSetUpRegularOrder = { customer ->
                        if (businessId != null) {
                            // Unlike the edit callback, the customer comes from the caller, so
                            // only the business id has to be present.
                            editorScreenModel.onAction(
                                RegularOrderEditorAction.Open(
                                    businessId = businessId,
                                    userId = userState.currentActiveUser?.userId.orEmpty(),
                                    customer = customer
                                )
                            )
                        }
                    }, onBack = {
                        navigator.pop()
                    })
            )

            // Aligned inside the constrained box so snackbars sit at the bottom of the
            // safe-drawing area.
            OraSnackbarHost(
                hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter)
            )
        }

        // Add-customer sheet over the list.
        state.form?.let { form ->
            CustomerFormSheet(
                title = "New customer", subtitle = "Saved for every till", form = form,
                isSaving = state.isSaving, showRegular = true, onFormChange = { form ->
                    screenModel.onAction(CustomersAction.FormChanged(form))
                }, onSave = { screenModel.onAction(CustomersAction.SaveNew) }, onDismiss = {
                    screenModel.onAction(CustomersAction.CancelAdd)
                }
            )
        }

        // Regular-order editor sheet over the whole screen.
        if (editorState.isOpen) {
            // Composed only while the editor reports itself open; all edits and closing go back
            // through editorScreenModel.onAction.
            RegularOrderEditorSheet(state = editorState, onAction = editorScreenModel::onAction)
        }

        // Edit-customer sheet over the profile, without the notes field.
        profileState.form?.let { form ->
            CustomerFormSheet(
                title = "Edit customer", subtitle = "Changes reach every till", form = form,
                isSaving = profileState.isSaving, showRegular = false, onFormChange = { form ->
                    profileScreenModel.onAction(CustomerProfileAction.FormChanged(form))
                }, onSave = {
                    profileScreenModel.onAction(CustomerProfileAction.SaveEdit)
                }, onDismiss = {
                    profileScreenModel.onAction(CustomerProfileAction.CancelEdit)
                })
        }
    }
}
