/*
 * Renders the catalog checkout panel for one order by passing its callbacks down to shared payment
 * composables. On each composition it first runs PaymentSessionEffects, then derives paid and kept
 * item id sets from the current split payments. It builds a PaymentShell whose body is
 * PaymentContent and whose footer holds the complete and save-for-later buttons. Two local flags
 * control the clear-items confirmation and the service sheet. The discount dialog's visibility
 * comes from paymentState instead, so opening and closing it goes through onToggleDiscountDialog.
 */
package com.garmenix.project.ui.screens.composables.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.keptOnClearItemIds
import com.garmenix.project.domain.models.supabase.paidItemIds
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.usecases.checkoutstock.StockShortfall
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentAction
import com.garmenix.project.ui.screens.composables.dialogs.payment.ClearOrderItemsConfirmationDialog
import com.garmenix.project.ui.screens.composables.dialogs.payment.CompletePaymentButton
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentSessionEffects
import com.garmenix.project.ui.screens.composables.dialogs.payment.SaveForLaterButton
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentContent
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentShell
import com.garmenix.project.ui.screens.composables.dialogs.payment.paymentSubtitle
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.composables.dialogs.payment.ServiceAttachmentSheetHost
import com.garmenix.project.ui.screens.composables.dialogs.payment.components.AppliedDiscountsDialog
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView

/**
 * Catalog payment panel: hosts [PaymentContent] and the checkout footer inside [PaymentShell].
 *
 * The service sheet lists [services] for attaching to the order.
 */
@Composable
fun PaymentPanel(
    order: OrderDomain,
    paymentState: PaymentUiState,
    updatePaymentMethod: (PaymentMethod) -> Unit,
    addSplitPayment: (Int, Int, String, String) -> Unit,
    removeSplitPayment: (PaymentDomain) -> Unit,
    initializePayment: (Int, OrderDomain) -> Unit,
    updateTotalAmount: (Int) -> Unit,
    processPayments: (String, String) -> List<PaymentDomain>,
    updateOrderWithPayments: (OrderDomain) -> Unit,
    updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    saveOrderServices: (
        order: OrderDomain,
        removedItemIds: Set<String>,
        successMessage: String,
    ) -> Unit,
    initiateMpesaPayment: (String, Int, Int) -> Unit,
    refreshCheckoutDiscounts: (OrderDomain) -> Unit,
    onToggleDiscountDialog: (Boolean) -> Unit,
    checkoutDiscounts: List<CheckoutDiscountView>,
    onApplyDiscountSelections: (List<CheckoutDiscountSelection>) -> Unit,
    mpesaTransactionStatus: String? = null,
    isMpesaLoading: Boolean = false,
    isMpesaAvailable: Boolean,
    mpesaUnavailableMessage: String? = null,
    onPaymentComplete: (List<String>, OrderDomain) -> Unit,
    onDeleteOrder: ((String) -> Unit)? = null,
    onChangeCustomer: ((OrderDomain) -> Unit)? = null,
    onAddUsualItems: ((OrderDomain) -> Unit)? = null,
    onSaveAsRegular: ((OrderDomain) -> Unit)? = null,
    onClearOrderItems: ((OrderDomain, Set<String>) -> Unit)? = null,
    resetPaymentState: () -> Unit = {},
    onPaymentAction: (PaymentAction) -> Unit = {},
    businessType: BusinessType,
    salesCapReached: Boolean = false,
    onSalesCapReached: () -> Unit = {},
    modifier: Modifier = Modifier,
    /** Services offered in the service sheet. */
    services: List<ProductDomain> = emptyList(),
    /** Remove a line before payment. */
    onRemoveOrderItem: (OrderItemDomain) -> Unit = {},
    /** Shows a feedback message. */
    onMessage: (String) -> Unit = {},
    /** Stock shortfalls for the current order. */
    stockShortfalls: List<StockShortfall> = emptyList(),
) {
    // Called unconditionally on every composition with the current order and state, ahead of any
    // dialog or shell. Whatever it triggers, and when, is decided inside PaymentSessionEffects,
    // not here.
    PaymentSessionEffects(
        order = order,
        paymentState = paymentState,
        updateTotalAmount = updateTotalAmount,
        refreshCheckoutDiscounts = refreshCheckoutDiscounts,
        initializePayment = initializePayment,
    )

    // Plain remember, not rememberSaveable, so both flags survive recomposition but reset to false
    // when the panel leaves composition or the activity is recreated.
    var showClearConfirm by remember { mutableStateOf(false) }
    var showServiceSheet by remember { mutableStateOf(false) }

    // Recomputed on each recomposition and not remembered, so a split payment that is added or
    // removed changes the set on the next frame. It is only handed to PaymentContent.
    val paidItemIds = order.paidItemIds(paymentState.splitPayments)
    // Kept ids decide which items clearing leaves alone. They feed the dialog count, the gate on
    // onClearItems and the set passed to onClearOrderItems.
    val keptItemIds = order.keptOnClearItemIds(paymentState.splitPayments)

    // This is only reachable through PaymentContent's onClearItems, which is non-null only when a
    // clear callback exists and at least one item is not kept.
    if (showClearConfirm) {
        // itemCount counts only the items that would go: with 5 items and 2 kept ids it shows 3.
        // On confirm, the callback receives the kept set, then payment state is reset before the
        // dialog closes.
        ClearOrderItemsConfirmationDialog(
            itemCount = order.items.count { it.id !in keptItemIds },
            onConfirm = {
                onClearOrderItems?.invoke(order, keptItemIds)
                resetPaymentState()
                showClearConfirm = false
            },
            onDismiss = { showClearConfirm = false },
        )
    }

    // Both conditions must hold. A non-empty services list with no product flagged isService, or
    // an order with no items, yields a null onServices, so PaymentShell gets no services action.
    val serviceSlotEnabled = services.any { it.isService } && order.items.isNotEmpty()

    // Each optional per-order callback is wrapped as onX?.let { { it(order) } }. This gives a
    // no-argument lambda bound to the current order, or null when the caller passed none. onClose
    // is always null here. Both footer buttons share updateOrderWithPaymentsSync, and only
    // SaveForLaterButton resets payment state, through onSaved.
    PaymentShell(
        subtitle = order.paymentSubtitle(services),
        onClose = null,
        onServices = if (serviceSlotEnabled) ({ showServiceSheet = true }) else null,
        onDeleteOrder = onDeleteOrder?.let { { it(order.orderId) } },
        modifier = modifier,
        onChangeCustomer = onChangeCustomer?.let { { it(order) } },
        onAddUsualItems = onAddUsualItems?.let { { it(order) } },
        onSaveAsRegular = onSaveAsRegular?.let { { it(order) } },
        content = {
            PaymentContent(
                order = order,
                paymentState = paymentState,
                onUpdatePaymentMethod = { method -> method?.let(updatePaymentMethod) },
                onAddSplitPayment = addSplitPayment,
                onRemoveSplitPayment = removeSplitPayment,
                onInitiateMpesaPayment = initiateMpesaPayment,
                onToggleDiscountDialog = onToggleDiscountDialog,
                mpesaTransactionStatus = mpesaTransactionStatus,
                isMpesaLoading = isMpesaLoading,
                isMpesaAvailable = isMpesaAvailable,
                mpesaUnavailableMessage = mpesaUnavailableMessage,
                paidItemIds = paidItemIds,
                checkoutDiscounts = checkoutDiscounts,
                services = services,
                onOrderUpdated = updateOrderWithPayments,
                onRemoveOrderItem = onRemoveOrderItem,
                // Only offered when some item would actually be cleared
                onClearItems = if (onClearOrderItems != null && order.items.any { it.id !in keptItemIds }) {
                    { showClearConfirm = true }
                } else {
                    // onClearItems is also null when onClearOrderItems was not supplied. If all 3
                    // of 3 items are kept, it is null as well, and the confirmation flag can never
                    // become true.
                    null
                },
                onPaymentAction = onPaymentAction,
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
                onSaved = resetPaymentState,
                onMessage = onMessage,
            )
        },
    )

    // The sheet is drawn after the shell and opened only by the onServices action above. Saving
    // goes straight through saveOrderServices, and dismissing clears the local flag.
    if (showServiceSheet) {
        ServiceAttachmentSheetHost(
            order = order,
            services = services,
            onDismiss = { showServiceSheet = false },
            saveOrderServices = saveOrderServices,
        )
    }

    // Both conditions are needed. If the flag is true but checkoutDiscounts is empty, nothing is
    // shown and the flag stays set until a caller toggles it.
    if (paymentState.showDiscountDialog && checkoutDiscounts.isNotEmpty()) {
        // Dismissal only asks the state holder to clear showDiscountDialog. onApply is passed
        // through unchanged, so closing after apply depends on AppliedDiscountsDialog or that
        // callback.
        AppliedDiscountsDialog(
            discounts = checkoutDiscounts,
            onDismiss = { onToggleDiscountDialog(false) },
            onApply = onApplyDiscountSelections,
        )
    }
}
