/*
 * Connects the order-details bottom sheet to the return flow, receipt delivery and the catalog
 * screen model. On each composition it reads catalog state and user state and derives the print,
 * email and returns permissions from them. Effects keep the return flow loaded for the selected
 * order and aware of the acting user. The email address, busy flag and status message live in
 * local Compose state. The print, share and email handlers pass the State objects themselves to
 * the receipt actions, which run in a coroutine and write progress back into them.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab
import com.garmenix.project.ui.screens.composables.order.bottomsheet.OrderDetailsBottomSheet
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Hosts the order-details bottom sheet: return actions, receipt printing and emailing,
 * and navigation to the catalog.
 */
@Composable
fun OrderDetailsBottomSheetHost(
    orderState: OrderUiState,
    userState: UserUiState,
    businessType: BusinessType?,
    activeBusiness: BusinessDomain?,
    catalogScreenModel: CatalogScreenModel,
    canDeleteOrders: Boolean,
    onDismiss: () -> Unit,
    onDeleteRequested: (OrderDomain) -> Unit,
    returnState: OrderReturnUiState,
    canReturnItems: Boolean,
    onReturnAction: (OrderReturnAction) -> Unit,
    onReturnRequested: () -> Unit,
    onOpenOrder: (String) -> Unit,
    returnSnackbarHostState: SnackbarHostState,
    // Invoked with the plan name from the returns upgrade prompt.
    onUpgradeClick: (String) -> Unit = {},
) {
    // The State holder is kept alongside the delegated value so that receipt actions launched in
    // coroutines can read the catalog state current at that moment rather than a snapshot from
    // this composition.
    val catalogStateHolder = catalogScreenModel.state.collectAsState()
    val catalogState by catalogStateHolder

    val selectedOrder = orderState.selectedOrder
    // Reloads the return flow whenever the selected order's id, status or payment changes, so a
    // status or payment update on the same order also refreshes it.
    LaunchedEffect(
        selectedOrder.orderId,
        selectedOrder.status,
        selectedOrder.payment,
    ) {
        // A blank order id means no order is selected, so no load is issued.
        if (selectedOrder.orderId.isNotBlank()) {
            onReturnAction(OrderReturnAction.Load(selectedOrder))
        }
    }

    val actorRole = userState.userRole?.roleName
    // With no active user this is an empty string, which is still sent as the actor id.
    val actorId = userState.currentActiveUser?.userId.orEmpty()
    // Sends SetActor again each time the role or user id changes, so the return flow records who
    // is acting.
    LaunchedEffect(actorRole, actorId) {
        onReturnAction(
            OrderReturnAction.SetActor(
                role = actorRole,
                userId = actorId,
            )
        )
    }

    // Recomputed only when the users list changes. If two users share a userId, associate keeps
    // the later entry.
    val usersById = remember(userState.usersList) {
        userState.usersList.associate { it.userId to it.displayName }
    }

    val receiptDeliveryRepository: ReceiptDeliveryRepository = koinInject()
    val analyticsTracker: AnalyticsTracker = koinInject()
    val scope = rememberCoroutineScope()
    val tabNavigator = LocalTabNavigator.current

    // Editing the address clears any earlier status message, so a stale error does not stay
    // visible while the user retypes.
    var receiptEmailAddress by remember { mutableStateOf("") }
    // The busy flag and the status message are held as State objects as well as delegated vars,
    // because the receipt actions receive the objects and set them when they finish.
    val isSendingReceiptState = remember { mutableStateOf(false) }
    var isSendingReceipt by isSendingReceiptState
    val receiptStatusMessageState = remember { mutableStateOf<String?>(null) }
    var receiptStatusMessage by receiptStatusMessageState

    // The explicit non-null check is required because a null config makes `printerConfig?.type !=
    // NONE` true. For example, allowPrintReceipt true with no printer config gives false, and
    // allowPrintReceipt true with a config of type NONE also gives false.
    val canPrintDetailsReceipt = catalogState.receiptSettings.allowPrintReceipt &&
            (catalogState.printerConfig?.type != PrinterType.NONE) &&
            catalogState.printerConfig != null
    // Sharing is always offered, while emailing depends only on this receipt setting.
    val canEmailDetailsReceipt = catalogState.receiptSettings.allowEmailReceipt
    // A null or blank display name falls back to "Cashier" on the receipt.
    val currentCashierName = userState.currentActiveUser?.displayName
        ?.takeIf { it.isNotBlank() } ?: "Cashier"
    // Returns are gated when the subscription doesn't include them.
    val returnsGated = !EntitlementUseCase
        .check(GatedFeature.Returns, catalogState.subscriptionStatus).isAllowed

    // Closing the sheet, opening another order and continuing an order each send CloseForm first,
    // so the return form does not stay open. Continuing an order also loads it into the catalog
    // model, dismisses the sheet and switches to the catalog tab. The unlock prompt always
    // requests the "Growth" plan.
    OrderDetailsBottomSheet(
        order = orderState.selectedOrder,
        businessType = businessType,
        onDismiss = {
            onReturnAction(OrderReturnAction.CloseForm)
            onDismiss()
        },
        onDelete = { order: OrderDomain ->
            if (canDeleteOrders) onDeleteRequested(order)
        },
        userState = userState,
        canDeleteOrder = canDeleteOrders,
        canPrintReceipt = canPrintDetailsReceipt,
        canShareReceipt = true,
        canEmailReceipt = canEmailDetailsReceipt,
        receiptEmailAddress = receiptEmailAddress,
        onReceiptEmailAddressChange = {
            receiptEmailAddress = it
            receiptStatusMessage = null
        },
        onPrintReceipt = {
            val business = activeBusiness ?: return@OrderDetailsBottomSheet
            val order = orderState.selectedOrder
            isSendingReceipt = true
            receiptStatusMessage = "Sending invoice to printer..."
            scope.launch {
                // Runs only if activeBusiness is non-null. Otherwise the handler returns before
                // the busy flag or message is touched. The order is captured before launch, so a
                // later selection change does not alter what is printed.
                printReceiptAction(
                    orderToSend = order,
                    business = business,
                    servedByName = currentCashierName,
                    analyticsTracker = analyticsTracker,
                    returnState = returnState,
                    catalogState = catalogStateHolder,
                    receiptStatusMessage = receiptStatusMessageState,
                    isSendingReceipt = isSendingReceiptState
                )
            }
        },
        onShareReceipt = {
            val business = activeBusiness ?: return@OrderDetailsBottomSheet
            val order = orderState.selectedOrder
            isSendingReceipt = true
            receiptStatusMessage = null
            scope.launch {
                // Unlike the print, this path clears the status message instead of showing
                // progress text.
                shareReceiptAction(
                    orderToSend = order,
                    business = business,
                    servedByName = currentCashierName,
                    analyticsTracker = analyticsTracker,
                    returnState = returnState,
                    catalogState = catalogStateHolder,
                    receiptStatusMessage = receiptStatusMessageState,
                    isSendingReceipt = isSendingReceiptState
                )
            }
        },
        onEmailReceipt = {
            val order = orderState.selectedOrder
            val recipient = receiptEmailAddress.trim()
            val business = activeBusiness
            if (business == null) {
                // The business check runs before the address check, so with no business and a bad
                // address this message is the one shown.
                receiptStatusMessage = "Business details unavailable."
                return@OrderDetailsBottomSheet
            }
            if (recipient.isBlank() || !recipient.contains("@")) {
                // The address check only requires a non-blank trimmed value containing "@". For
                // example, " a@b " becomes "a@b" and passes, while "ab" is rejected here and no
                // coroutine is launched.
                receiptStatusMessage = "Enter a valid email address first."
                return@OrderDetailsBottomSheet
            }
            isSendingReceipt = true
            receiptStatusMessage = "Sending invoice email..."
            scope.launch {
                // Unlike print and share, emailing also receives the repository and the trimmed
                // recipient taken before launch.
                emailReceiptAction(
                    receiptDeliveryRepository = receiptDeliveryRepository,
                    orderToSend = order,
                    business = business,
                    targetEmail = recipient,
                    servedByName = currentCashierName,
                    analyticsTracker = analyticsTracker,
                    returnState = returnState,
                    catalogState = catalogStateHolder,
                    receiptStatusMessage = receiptStatusMessageState,
                    isSendingReceipt = isSendingReceiptState
                )
            }
        },
        isSendingReceipt = isSendingReceipt,
        receiptStatusMessage = receiptStatusMessage,
        returnState = returnState,
        canReturnItems = canReturnItems,
        returnsLocked = returnsGated,
        onUnlockReturns = { onUpgradeClick("Growth") },
        userNames = usersById,
        onReturnAction = onReturnAction,
        onRequestReturn = onReturnRequested,
        onSubmitReturn = {
            onReturnAction(
                OrderReturnAction.Submit(
                    userId = userState.currentActiveUser?.userId.orEmpty(),
                )
            )
        },
        onOpenOrder = { orderId ->
            onReturnAction(OrderReturnAction.CloseForm)
            onOpenOrder(orderId)
        },
        returnSnackbarHostState = returnSnackbarHostState,
        onContinueOrder = {
            catalogScreenModel.onAction(CatalogAction.SetActiveOrder(orderState.selectedOrder))
            catalogScreenModel.onAction(CatalogAction.SelectCustomer(orderState.selectedOrder.orderId))
            onReturnAction(OrderReturnAction.CloseForm)
            onDismiss()
            tabNavigator.current = CatalogTab
        },
    )
}
