/*
 * Adapts a payment screen model and a catalog screen model into the callback set that PaymentPanel
 * takes, for one order at checkout. Each callback is a lambda held in remember and keyed on the
 * objects it captures, so Compose keeps the same instance until one of those keys changes.
 * PaymentPanel calls these callbacks, and each one becomes a PaymentAction or a CatalogAction sent
 * to the matching model. The models then update state that comes back in as paymentState and order
 * on the next composition. Completing a payment runs three steps in a fixed order: reset payment
 * state, prompt for a receipt, then update order status.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogOrderCustomerActions
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.composables.catalog.PaymentPanel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentAction
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.composables.dialogs.payment.processPayments
import com.garmenix.project.ui.screens.composables.dialogs.payment.rememberStockShortfalls

/**
 * Checkout payment surface: wires the payment and catalog screen models into [PaymentPanel]
 * for split payments, M-Pesa collection and discounts.
 */
@Composable
fun CatalogCheckoutPaymentPanel(
    order: OrderDomain,
    paymentState: PaymentUiState,
    paymentScreenModel: PaymentScreenModel,
    catalogScreenModel: CatalogScreenModel,
    businessType: BusinessType,
    businessId: String?,
    salesCapReached: Boolean,
    isMpesaConfigured: Boolean,
    mpesaUnavailableMessage: String?,
    allProducts: List<ProductDomain>,
    onSalesCapReached: () -> Unit,
    onCompletedPaymentReceiptPrompt: (OrderDomain) -> Unit,
    customerActions: CatalogOrderCustomerActions
) {
    // Destructure the grouped payment state for readability.
    val checkoutDiscounts = paymentState.checkoutDiscounts
    val mpesaTransactionStatus = paymentState.mpesaTransactionStatus
    val mpesaLoading = paymentState.isMpesaLoading

    // Unlike updateOrder below, which sends an action and returns Unit, this suspend method
    // reference gives PaymentPanel a DataResult<Boolean> it can await before going on.
    val updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean> =
        remember(catalogScreenModel) { catalogScreenModel::updateOrderWithPaymentsSync }
    // This passes through any PaymentAction unchanged, for actions not covered by the dedicated
    // lambdas below.
    val onPaymentAction: (PaymentAction) -> Unit =
        remember(paymentScreenModel) { paymentScreenModel::onAction }
    // Domain-action lambdas: CatalogAction for actions handled by CatalogScreenModel and
    // PaymentAction for actions handled by PaymentScreenModel.
    val selectPaymentMethod: (PaymentMethod) -> Unit =
        remember(paymentScreenModel) {
            { method -> paymentScreenModel.onAction(PaymentAction.UpdateSelectedPaymentMethod(method)) }
        }
    // The four arguments map by position onto AddSplitPayment: amount, new total, destination
    // order id and moved order id.
    val addSplitPayment: (Int, Int, String, String) -> Unit = remember(paymentScreenModel) {
        { amt, newTotal, destOrderId, movedOrderId ->
            paymentScreenModel.onAction(PaymentAction.AddSplitPayment(amt, newTotal, destOrderId, movedOrderId))
        }
    }
    val removeSplitPayment: (PaymentDomain) -> Unit =
        remember(paymentScreenModel) {
            { payment -> paymentScreenModel.onAction(PaymentAction.RemoveSplitPayment(payment)) }
        }
    val initializePayment: (Int, OrderDomain) -> Unit = remember(paymentScreenModel) {
        { remaining, targetOrder ->
            paymentScreenModel.onAction(PaymentAction.InitializePayment(remaining, targetOrder))
        }
    }
    val updateTotalAmount: (Int) -> Unit =
        remember(paymentScreenModel) {
            { amount -> paymentScreenModel.onAction(PaymentAction.UpdateTotalAmount(amount)) }
        }
    // This is keyed on paymentState rather than a model because processPayments is called on the
    // state object itself. A new lambda is built whenever the state changes, so it never acts on a
    // stale snapshot.
    val processOrderPayments =
        remember(paymentState) {
            { paymentBusinessId: String, orderId: String ->
                paymentState.processPayments(paymentBusinessId, orderId)
            }
        }
    // This sends UpdateOrderWithPayments without waiting, whereas updateOrderWithPaymentsSync
    // suspends until a result is returned.
    val updateOrder: (OrderDomain) -> Unit =
        remember(catalogScreenModel) {
            { orderParam -> catalogScreenModel.onAction(CatalogAction.UpdateOrderWithPayments(orderParam)) }
        }
    val saveOrderServices: (OrderDomain, Set<String>, String) -> Unit =
        remember(catalogScreenModel) {
            { orderParam, removedItemIds, message ->
                catalogScreenModel.onAction(
                    CatalogAction.SaveOrderServices(orderParam, removedItemIds, message)
                )
            }
        }
    // This is keyed on order as well, because the order id and business id are read from the
    // captured order rather than passed in. Without that key, a new order would still send the
    // previous order's ids. The panel supplies only the phone number, amount and total.
    val initiateMpesaPayment: (String, Int, Int) -> Unit = remember(paymentScreenModel, order) {
        { phone, amt, total ->
            paymentScreenModel.onAction(
                PaymentAction.InitiateMpesaPayment(
                    phone, amt, order.orderId, order.businessId, total
                )
            )
        }
    }
    val refreshCheckoutDiscounts: (OrderDomain) -> Unit = remember(paymentScreenModel) {
        { orderParam ->
            paymentScreenModel.onAction(PaymentAction.RefreshCheckoutDiscounts(orderParam))
        }
    }
    val toggleDiscountDialog: (Boolean) -> Unit = remember(paymentScreenModel) {
        { show -> paymentScreenModel.onAction(PaymentAction.ToggleDiscountDialog(show)) }
    }
    val applyCheckoutDiscounts: (List<CheckoutDiscountSelection>) -> Unit = remember(catalogScreenModel) {
        { selections -> catalogScreenModel.onAction(CatalogAction.ApplyCheckoutDiscounts(selections)) }
    }
    // This is keyed on onCompletedPaymentReceiptPrompt too, since that caller-owned callback is
    // captured inside.
    val completePayment: (List<String>, OrderDomain) -> Unit = remember(
        paymentScreenModel,
        onCompletedPaymentReceiptPrompt,
        catalogScreenModel
    ) {
        { orderIds, orderParam ->
            paymentScreenModel.onAction(PaymentAction.ReinitializePaymentStates)
            // The receipt prompt gets the order as it was at completion, after the payment state
            // is reset and before the status update is sent.
            onCompletedPaymentReceiptPrompt(orderParam)
            // All the given order ids are updated under the business id of the order passed in,
            // not the businessId parameter of this composable.
            catalogScreenModel.onAction(CatalogAction.UpdateOrderStatus(orderIds, orderParam.businessId))
        }
    }
    // Keyed on businessId so that a later non-null id is picked up. While businessId is null, the
    // lambda does nothing and the order is not deleted.
    val deleteOrder: (String) -> Unit = remember(businessId, catalogScreenModel) {
        { deletedOrderId ->
            businessId?.let { bizId ->
                catalogScreenModel.onAction(CatalogAction.DeleteOrder(deletedOrderId, bizId))
            }
        }
    }
    // This sends ClearOrderItems with the set of selected item ids for that order.
    val deleteOrderItems: (OrderDomain, Set<String>) -> Unit = remember(catalogScreenModel) {
        { orderParam, selectedOrderItemIds ->
            catalogScreenModel.onAction(CatalogAction.ClearOrderItems(orderParam, selectedOrderItemIds))
        }
    }
    val reinitializePaymentState: () -> Unit = remember(paymentScreenModel) {
        {
            paymentScreenModel.onAction(PaymentAction.ReinitializePaymentStates)
            // The explicit Unit makes Unit the lambda's result, whatever onAction returns.
            Unit
        }
    }
    // This removes a single order item through the catalog model, separate from clearing a set of
    // items with ClearOrderItems.
    val removeItem: (OrderItemDomain) -> Unit = remember(catalogScreenModel) {
        { item -> catalogScreenModel.onAction(CatalogAction.RemoveOrderItem(item)) }
    }
    val showSnackBar: (String) -> Unit = remember(catalogScreenModel) {
        { message -> catalogScreenModel.onAction(CatalogAction.ShowSnackBar(message)) }
    }
    // This is recomputed on every composition and keeps only products with isService set. If no
    // product is a service, the list is empty.
    val servicesCatalog = allProducts.filter { it.isService }
    // Shortfalls are worked out from the current order against the full product list, services
    // included, not only servicesCatalog.
    val stockShortfalls = rememberStockShortfalls(order, allProducts)
    // The three customer callbacks are produced by calling customerActions during each
    // composition. addUsualFor and saveRegularFor are bound to this order, while changeFor takes
    // no order.
    PaymentPanel(
        order = order,
        paymentState = paymentState,
        updatePaymentMethod = selectPaymentMethod,
        addSplitPayment = addSplitPayment,
        removeSplitPayment = removeSplitPayment,
        initializePayment = initializePayment,
        updateTotalAmount = updateTotalAmount,
        processPayments = processOrderPayments,
        updateOrderWithPayments = updateOrder,
        updateOrderWithPaymentsSync = updateOrderWithPaymentsSync,
        saveOrderServices = saveOrderServices,
        initiateMpesaPayment = initiateMpesaPayment,
        refreshCheckoutDiscounts = refreshCheckoutDiscounts,
        onToggleDiscountDialog = toggleDiscountDialog,
        checkoutDiscounts = checkoutDiscounts,
        onApplyDiscountSelections = applyCheckoutDiscounts,
        mpesaTransactionStatus = mpesaTransactionStatus,
        isMpesaLoading = mpesaLoading,
        isMpesaAvailable = isMpesaConfigured,
        mpesaUnavailableMessage = mpesaUnavailableMessage,
        onPaymentComplete = completePayment,
        onDeleteOrder = deleteOrder,
        onChangeCustomer = customerActions.changeFor(),
        onAddUsualItems = customerActions.addUsualFor(order),
        onSaveAsRegular = customerActions.saveRegularFor(order),
        onClearOrderItems = deleteOrderItems,
        resetPaymentState = reinitializePaymentState,
        onPaymentAction = onPaymentAction,
        businessType = businessType,
        salesCapReached = salesCapReached,
        onSalesCapReached = onSalesCapReached,
        services = servicesCatalog,
        onRemoveOrderItem = removeItem,
        onMessage = showSnackBar,
        stockShortfalls = stockShortfalls
    )
}
