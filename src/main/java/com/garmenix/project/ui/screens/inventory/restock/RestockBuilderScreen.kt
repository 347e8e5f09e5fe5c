/*
 * Builds a restock request for a list of product ids within the currently selected business.
 * Content reads state from three Koin-provided screen models: the restock builder, the business
 * and the subscription. It reloads products whenever the business id or product ids change. It
 * passes each new event from the builder state to an event handler. Low-stock preselection is
 * gated behind the raw-materials entitlement. Leaving with unsaved changes goes through a
 * confirmation dialog, and both the dialog's save option and the bottom Continue button send
 * actions that carry the current business name.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.internal.BackHandler
import com.garmenix.project.business.supermarket.ui.supplier.AddEditSupplierDialog
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.UnsavedChangesDialog
import com.garmenix.project.ui.screens.inventory.restock.builder.RESTOCK_FORM_MAX_WIDTH
import com.garmenix.project.ui.screens.inventory.restock.builder.RestockBuilderContent
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.theme.FormTokens

/**
 * Screen for composing a restock request for the given product ids.
 */
data class RestockBuilderScreen(
    val productIds: List<String>,
    val preselectLowStock: Boolean = false,
) : Screen {

    /**
     * Composes the whole screen, including its scaffold, its bottom action button and both
     * dialogs, and wires every user action into RestockBuilderScreenModel.onAction.
     */
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<RestockBuilderScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()

        // Preselecting low-stock items requires the raw-materials entitlement.
        LaunchedEffect(preselectLowStock, subscriptionState.hasLoaded, subscriptionState.status) {
            // The effect restarts whenever hasLoaded or status changes, so the entitlement check
            // runs once subscription data arrives, and again if the status later changes.
            if (!preselectLowStock) return@LaunchedEffect
            if (!subscriptionState.hasLoaded) return@LaunchedEffect
            val gate = EntitlementUseCase.check(
                GatedFeature.RawMaterials,
                subscriptionState.status,
            )
            if (!gate.isAllowed) {
                // Using replace rather than push removes this screen from the stack, so going back
                // from the subscription screen does not land on a builder the user may not use.
                navigator.replace(SubscriptionScreen("Growth"))
            }
        }
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        // Looks up the selected business by id and falls back to an empty name when there is no
        // match or the name is null.
        val currentBusinessName = businessState.businesses
            .find { it.businessId == businessState.businessId }
            ?.name.orEmpty()
        val businessId = businessState.businessId

        // rememberUpdatedState lets the long-running effects below read the latest business and
        // builder state without being restarted on every recomposition.
        val businessStateHolder = rememberUpdatedState(businessState)
        val stateHolder = rememberUpdatedState(state)
        // Keyed on businessId and productIds, so switching business or products cancels any
        // running load and starts a new one in the effect's coroutine scope.
        LaunchedEffect(businessId, productIds) {
            ContentLoadProducts(businessStateHolder, screenModel, this@RestockBuilderScreen)(this)
        }

        // Effect keys are compared with equals, so the handler reruns only when the event value
        // actually changes; an equal event emitted twice in a row does not trigger it again.
        LaunchedEffect(state.event) {
            ContentEventHandler(navigator, screenModel, scope, stateHolder, snackbarHostState)(this)
        }

        var showLeaveDialog by remember { mutableStateOf(false) }
        // Used by the top bar back button. It asks for confirmation only when there are unsaved
        // changes and otherwise pops immediately.
        val requestBack: () -> Unit = {
            if (state.hasUnsavedChanges) showLeaveDialog = true else navigator.pop()
        }

        // System back is intercepted only while there are unsaved changes; otherwise the
        // navigator's normal back behavior applies.
        BackHandler(enabled = state.hasUnsavedChanges) { showLeaveDialog = true }

        if (showLeaveDialog) {
            // Saving is offered only when at least one line is orderable and no save is in
            // progress. Each callback hides the dialog before acting.
            UnsavedChangesDialog(
                canSave = state.orderableLines.isNotEmpty() && !state.isSaving,
                onSaveAndExit = {
                    showLeaveDialog = false
                    screenModel.onAction(RestockBuilderAction.SaveAndExit(currentBusinessName))
                },
                onDiscard = {
                    showLeaveDialog = false
                    navigator.pop()
                },
                onDismiss = { showLeaveDialog = false },
            )
        }

        BoxWithConstraints {
            // The wide flag sets the button's horizontal padding to 24dp instead of 16dp and is
            // also passed to the content layout.
            val isWideScreen = maxWidth >= RESTOCK_WIDE_BREAKPOINT

            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { RestockBuilderTitle() },
                        navigationIcon = { BackButton(onClick = requestBack) },
                        windowInsets = WindowInsets(0),
                    )
                },
                bottomBar = {
                    Surface(
                        tonalElevation = 3.dp,
                        shadowElevation = 8.dp,
                    ) {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The button is capped at RESTOCK_FORM_MAX_WIDTH and centered by the
                            // Box, so on wide screens it lines up with the form. It stays disabled
                            // until there is an orderable line.
                            Button(
                                onClick = {
                                    screenModel.onAction(
                                        RestockBuilderAction.ContinueToPreview(currentBusinessName)
                                    )
                                },
                                modifier = Modifier
                                    .widthIn(max = RESTOCK_FORM_MAX_WIDTH)
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = if (isWideScreen) 24.dp else 16.dp,
                                        vertical = 14.dp,
                                    ),
                                enabled = state.orderableLines.isNotEmpty(),
                                shape = FormTokens.buttonShape,
                                colors = FormTokens.buttonColors(),
                            ) {
                                ContinueButtonLabel()
                            }
                        }
                    }
                },
                snackbarHost = { OraSnackbarHost(snackbarHostState) },
            ) { padding ->
                RestockBuilderContent(
                    state = state,
                    onAction = screenModel::onAction,
                    isWide = isWideScreen,
                    modifier = Modifier.padding(padding),
                )
            }
        }

        // The supplier dialog appears only when the model requests it and a business is selected;
        // that null check is what the !! below relies on. Both dismissing and saving are reported
        // back to the model, which owns the dialog's visibility.
        if (state.showAddSupplierDialog && businessState.businessId != null) {
            AddEditSupplierDialog(
                supplier = null,
                businessId = businessState.businessId!!,
                onDismiss = { screenModel.onAction(RestockBuilderAction.HideAddSupplierDialog) },
                onSave = { supplier ->
                    screenModel.onAction(RestockBuilderAction.SupplierAdded(supplier))
                },
            )
        }
    }
}
