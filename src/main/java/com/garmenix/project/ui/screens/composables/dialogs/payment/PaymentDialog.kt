/*
 * Shows checkout for one order as a modal bottom sheet, passing caller-supplied state and
 * callbacks into the payment content, the complete-payment and save-for-later actions, and
 * optional overlays for clearing items, attaching services and applying discounts. The dialog
 * keeps no payment logic of its own: paymentState and every operation come from the caller, and
 * PaymentSessionEffects receives updateTotalAmount, refreshCheckoutDiscounts and
 * initializePayment. Two local flags drive the clear-items confirmation and the service sheet.
 * Paid and kept item ids are derived on each composition from the current split payments.
 * Dismissal is blocked while an M-Pesa request is loading.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.keptOnClearItemIds
import com.garmenix.project.domain.models.supabase.paidItemIds
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.usecases.checkoutstock.StockShortfall
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.dialogs.payment.components.AppliedDiscountsDialog
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Main payment dialog composable with modular components.
 */
@Composable
fun PaymentDialog(
    order: OrderDomain,
    onDismiss: () -> Unit,
    onPaymentComplete: (List<String>, OrderDomain) -> Unit,
    modifier: Modifier = Modifier,
    onChangeCustomer: ((OrderDomain) -> Unit)? = null,
    onAddUsualItems: ((OrderDomain) -> Unit)? = null,
    onSaveAsRegular: ((OrderDomain) -> Unit)? = null,
    paymentState: PaymentUiState,
    updatePaymentMethod: (PaymentMethod?) -> Unit,
    addSplitPayment: (Int, Int, String, String) -> Unit,
    removeSplitPayment: (PaymentDomain) -> Unit,
    initializePayment: (Int, OrderDomain) -> Unit,
    updateTotalAmount: (Int) -> Unit,
    processPayments: (String, String) -> List<PaymentDomain>,
    updateOrderWithPayments: (OrderDomain) -> Unit,
    updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    saveOrderServices: (OrderDomain, Set<String>, String) -> Unit,
    initiateMpesaPayment: (String, Int, Int) -> Unit,
    refreshCheckoutDiscounts: (OrderDomain) -> Unit,
    onToggleDiscountDialog: (Boolean) -> Unit,
    checkoutDiscounts: List<CheckoutDiscountView>,
    onApplyDiscountSelections: (List<CheckoutDiscountSelection>) -> Unit,
    mpesaTransactionStatus: String? = null,
    isMpesaLoading: Boolean = false,
    isMpesaAvailable: Boolean,
    mpesaUnavailableMessage: String? = null,
    businessType: BusinessType,
    onClearOrderItems: ((OrderDomain, Set<String>) -> Unit)? = null,
    resetPaymentState: () -> Unit = {},
    onPaymentAction: (PaymentAction) -> Unit = {},
    salesCapReached: Boolean = false,
    onSalesCapReached: () -> Unit = {},
    services: List<ProductDomain> = emptyList(),
    onRemoveOrderItem: (OrderItemDomain) -> Unit = {},
    stockShortfalls: List<StockShortfall> = emptyList(),
) {
    // These flags use remember, so they survive recomposition but reset when the composable leaves
    // composition or the configuration changes.
    var showClearConfirm by remember { mutableStateOf(false) }
    var showServiceSheet by remember { mutableStateOf(false) }

    // Payment session side effects
    PaymentSessionEffects(
        order = order,
        paymentState = paymentState,
        updateTotalAmount = updateTotalAmount,
        refreshCheckoutDiscounts = refreshCheckoutDiscounts,
        initializePayment = initializePayment,
    )

    // This is recomputed on every recomposition from paymentState.splitPayments and handed to
    // PaymentContent, so it follows splits as they are added or removed.
    val paidItemIds = order.paidItemIds(paymentState.splitPayments)
    // These are the ids a clear leaves untouched. The same set feeds the confirmation count, the
    // onClearItems condition and onClearOrderItems, so the three always agree.
    val keptItemIds = order.keptOnClearItemIds(paymentState.splitPayments)

    if (showClearConfirm) {
        // Only items that will actually be removed are counted. For example, 5 items with 2 kept
        // gives a count of 3.
        val count = order.items.count { it.id !in keptItemIds }
        // On confirm, the order and kept ids go to onClearOrderItems, which is skipped if it is
        // null. The payment state is then reset and the dialog closed. Dismiss only closes it.
        ClearOrderItemsConfirmationDialog(
            itemCount = count,
            onConfirm = {
                onClearOrderItems?.invoke(order, keptItemIds)
                resetPaymentState()
                showClearConfirm = false
            },
            onDismiss = { showClearConfirm = false },
        )
    }

    // The sheet cannot be hidden while an M-Pesa payment is loading
    val latestMpesaLoading by rememberUpdatedState(isMpesaLoading)
    // The confirmValueChange lambda is captured once by the remembered state, so it reads
    // latestMpesaLoading to see the current loading flag. While loading, it only vetoes moves to
    // Hidden. With skipPartiallyExpanded, the sheet has no half-open stop.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { newValue ->
            !latestMpesaLoading || newValue != SheetValue.Hidden
        }
    )

    // onDismissRequest checks isMpesaLoading again. Together with confirmValueChange, this keeps
    // both swipe and outside-tap dismissal from closing the sheet mid-payment.
    ModalBottomSheet(
        onDismissRequest = { if (!isMpesaLoading) onDismiss() },
        modifier = modifier,
        sheetState = sheetState,
        containerColor = oraSemanticColors().card,
    ) {
        // The customer-related callbacks are wrapped so they are bound to the current order. Each
        // one stays null when the caller supplies none.
        PaymentShell(
            subtitle = order.paymentSubtitle(services),
            onClose = null,
            onServices = if (services.any { it.isService } && order.items.isNotEmpty()) {
                { showServiceSheet = true }
            } else {
                // The services entry is offered only when at least one product is a service and
                // the order has at least one item.
                null
            },
            onDeleteOrder = null,
            onChangeCustomer = onChangeCustomer?.let { { it(order) } },
            onAddUsualItems = onAddUsualItems?.let { { it(order) } },
            onSaveAsRegular = onSaveAsRegular?.let { { it(order) } },
            content = {
                PaymentContent(
                    order = order,
                    paymentState = paymentState,
                    onUpdatePaymentMethod = updatePaymentMethod,
                    onAddSplitPayment = addSplitPayment,
                    onRemoveSplitPayment = removeSplitPayment,
                    onInitiateMpesaPayment = initiateMpesaPayment,
                    onToggleDiscountDialog = onToggleDiscountDialog,
                    isMpesaLoading = isMpesaLoading,
                    mpesaTransactionStatus = mpesaTransactionStatus,
                    isMpesaAvailable = isMpesaAvailable,
                    mpesaUnavailableMessage = mpesaUnavailableMessage,
                    checkoutDiscounts = checkoutDiscounts,
                    services = services,
                    onOrderUpdated = updateOrderWithPayments,
                    onRemoveOrderItem = onRemoveOrderItem,
                    onClearItems = if (onClearOrderItems != null && order.items.any { it.id !in keptItemIds }) {
                        { showClearConfirm = true }
                    } else {
                        // Clearing is offered only when a clear handler exists and at least one
                        // item is not kept. If every item is kept, onClearItems is null.
                        null
                    },
                    onPaymentAction = onPaymentAction,
                    paidItemIds = paidItemIds,
                    stockShortfalls = stockShortfalls,
                )
            },
            actions = {
                CompletePaymentButton(
                    order = order,
                    paymentState = paymentState,
                    businessType = businessType,
                    processPayments = processPayments,
                    updateOrderWithPaymentsSync = updateOrderWithPaymentsSync,
                    salesCapReached = salesCapReached,
                    onSalesCapReached = onSalesCapReached,
                    onPaymentComplete = onPaymentComplete,
                    stockShortfalls = stockShortfalls,
                )
                SaveForLaterButton(
                    order = order,
                    paymentState = paymentState,
                    businessType = businessType,
                    updateOrderWithPaymentsSync = updateOrderWithPaymentsSync,
                    onSaved = onDismiss,
                )
            },
        )
    }

    // The service sheet is composed outside the payment sheet's content and is closed by resetting
    // the local flag.
    if (showServiceSheet) {
        ServiceAttachmentSheetHost(
            order = order,
            services = services,
            onDismiss = { showServiceSheet = false },
            saveOrderServices = saveOrderServices,
        )
    }

    // Discounts dialog overlay
    if (paymentState.showDiscountDialog && checkoutDiscounts.isNotEmpty()) {
        // This dialog appears only when paymentState requests it and there is at least one
        // discount. If the flag is set but the list is empty, nothing is shown. Dismiss goes
        // through onToggleDiscountDialog(false), because the flag lives in the caller's state
        // rather than here.
        AppliedDiscountsDialog(
            discounts = checkoutDiscounts,
            onDismiss = { onToggleDiscountDialog(false) },
            onApply = onApplyDiscountSelections,
        )
    }
}
