package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.catalog.CatalogOrderCustomerActions
import com.garmenix.project.ui.screens.catalog.CatalogOrderEvent
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.catalog.content.utils.catalogSnapshot
import com.garmenix.project.ui.screens.composables.catalog.content.utils.resolveOrderById
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentAction
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.onboarding.tourTarget

@ExperimentalPermissionsApi
@Composable
internal fun CatalogScreenContent(
    padding: PaddingValues,
    modifier: Modifier = Modifier,
    businessType: BusinessType,
    catalogState: CatalogUiState,
    allProducts: List<Any>,
    catalogScreenModel: CatalogScreenModel,
    snackbarHostState: SnackbarHostState,
    completeOrder: (OrderDomain) -> Unit,
    paymentScreenModel: PaymentScreenModel,
    printerStatusButton: @Composable () -> Unit,
    isLargeScreen: Boolean,
    paymentState: PaymentUiState,
    businessId: String,
    isMpesaConfigured: Boolean,
    requestCameraPermission: (() -> Unit)?,
    mpesaUnavailableMessage: String?,
    onCompletedPaymentReceiptPrompt: (String) -> Unit,
    unpaidDialogAction: com.garmenix.project.ui.screens.catalog.UnpaidOrderAction?,
    onUnpaidDialogAction: (
        com.garmenix.project.ui.screens.catalog.UnpaidOrderAction?,
    ) -> Unit,
    placeOrderNow: (allowUnpaid: Boolean, reason: String?) -> Unit,
    confirmCompleteActiveOrderNow: (allowUnpaid: Boolean, reason: String?) -> Unit,
    customerActions: CatalogOrderCustomerActions,
    productBrowser: @Composable () -> Unit,
) {
    val orderEvent = catalogState.orderEvent
    // Keyed on the event value, so the effect runs again only when the event changes. An event
    // equal to the previous one shows nothing new. A newer event cancels the snackbar still
    // showing, because showSnackbar suspends until it is dismissed or times out.
    LaunchedEffect(orderEvent) {
        when (orderEvent) {
            is CatalogOrderEvent.PlaceOrdered -> {
                // Unpaid orders get a Long snackbar, while paid placement uses Short.
                if (orderEvent.unpaid) {
                    snackbarHostState.showSnackbar(
                        message = "${orderEvent.orderCode} sent to the kitchen and marked unpaid.",
                        withDismissAction = true,
                        duration = SnackbarDuration.Long,
                    )
                } else {
                    snackbarHostState.showSnackbar(
                        message = "${orderEvent.orderCode} placed. Take payment next.",
                        withDismissAction = true,
                        duration = SnackbarDuration.Short,
                    )
                }
            }

            is CatalogOrderEvent.OrderCompleted -> {
                snackbarHostState.showSnackbar(
                    message = "${orderEvent.orderCode} completed. You can take another order.",
                    withDismissAction = true,
                    duration = SnackbarDuration.Short,
                )
            }

            CatalogOrderEvent.OrderAlreadyExists -> {
                snackbarHostState.showSnackbar(
                    message = "This supermarket order was already recorded. Your till was restored.",
                    withDismissAction = true,
                    duration = SnackbarDuration.Short,
                )
            }

            // No pending event, so no snackbar is shown.
            null -> Unit
        }
    }
    var showSalesCapSheet by remember { mutableStateOf(false) }

    // Until order state is resolved, only a spinner shows. Otherwise the "No Active Orders" empty
    // state could appear before the orders are known.
    if (!catalogState.isOrderStateResolved) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (businessType == BusinessType.Supermarket
        && catalogState.activeCustomerId != null
    ) {
        // Recomputed only when one of these keys changes. If resolveOrderById starts reading other
        // state, that state must be added to the keys or the panel shows a stale order.
        val activeOrder = remember(
            catalogState.activeOrder,
            catalogState.userOrdersList,
            catalogState.ordersList,
            catalogState.activeCustomerId,
        ) {
            resolveOrderById(catalogState, catalogState.activeCustomerId)
        }
        CatalogSupermarketPanel(
            padding = padding,
            modifier = modifier,
            catalogState = catalogState,
            allProducts = allProducts,
            activeOrder = activeOrder?.let { catalogSnapshot(it) },
            catalogScreenModel = catalogScreenModel,
            snackbarHostState = snackbarHostState,
            completeOrder = completeOrder,
            onPayNow = { paymentScreenModel.onAction(PaymentAction.TogglePaymentDialog(true)) },
            printerStatusButton = printerStatusButton
        )
    } else if (isLargeScreen && catalogState.activeCustomerId != null) {
        // Large screens split into a product browser (60%) and a checkout pane (40%), both filling
        // the height.
        Row(
            modifier = modifier
                .fillMaxSize()
                .padding(padding),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier
                    .weight(0.6f)
                    .fillMaxHeight(),
            ) {
                productBrowser()
            }

            VerticalDivider(thickness = 1.dp)

            Box(
                modifier = Modifier
                    .weight(0.4f)
                    .fillMaxHeight()
                    .tourTarget("catalog.checkout"),
                contentAlignment = Alignment.TopStart
            ) {
                // The live activeOrder is used only when its id is non-blank and matches the
                // active id, so a blank placeholder never matches a blank id. Otherwise the first
                // matching entry in userOrdersList is used. ordersList is not consulted here,
                // unlike the supermarket branch.
                val visibleOrder = catalogState.activeOrder.takeIf {
                    it.orderId.isNotBlank() && it.orderId == catalogState.activeCustomerId
                } ?: catalogState.userOrdersList?.firstOrNull {
                    it.orderId == catalogState.activeCustomerId
                }
                val displayedOrder = visibleOrder?.let { catalogSnapshot(it) }
                // With no matching order, the checkout pane stays empty while the browser still
                // shows.
                if (displayedOrder == null) return@Box
                CatalogCheckoutPaymentPanel(
                    order = displayedOrder,
                    paymentState = paymentState,
                    paymentScreenModel = paymentScreenModel,
                    catalogScreenModel = catalogScreenModel,
                    businessType = businessType,
                    businessId = businessId,
                    salesCapReached = catalogState.salesCapReached,
                    isMpesaConfigured = isMpesaConfigured,
                    mpesaUnavailableMessage = mpesaUnavailableMessage,
                    allProducts = allProducts,
                    onAddProducts = {
                        showSalesCapSheet = true
                    },
                    onCompletedPaymentReceiptPrompt = onCompletedPaymentReceiptPrompt,
                    customerActions = customerActions,
                )
            }
        }
    } else {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // On small screens the browser takes the whole area. Checkout is reached through the
            // dialogs added below.
            if (catalogState.activeCustomerId != null) {
                productBrowser()
            } else {
                EmptyStateView(
                    title = "No Active Orders",
                    subtitle = if (businessType.name == "RestaurantStore")
                        "Click 'Place Order' to start a new order"
                    else
                        "Click 'Start Selling' to start a new order"
                )
            }
        }
    }

    // Dialogs are added only on small screens, because large screens embed the checkout panel
    // inline. This runs after every branch above, including the spinner and the supermarket panel.
    if (!isLargeScreen) {
        CatalogMobileDialogs(
            catalogState = catalogState,
            paymentState = paymentState,
            catalogScreenModel = catalogScreenModel,
            paymentScreenModel = paymentScreenModel,
            businessId = businessId,
            businessType = businessType,
            isMpesaConfigured = isMpesaConfigured,
            mpesaUnavailableMessage = mpesaUnavailableMessage,
            allProducts = allProducts,
            completeOrder = completeOrder,
            onCompletedPaymentReceiptPrompt = onCompletedPaymentReceiptPrompt,
            onAddProducts = { showSalesCapSheet = true },
            customerActions = customerActions,
        )
    }
}
