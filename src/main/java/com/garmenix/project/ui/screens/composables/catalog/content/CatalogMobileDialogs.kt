/*
 * Shows the two modal dialogs of the catalog's mobile layout, each switched by its own flag: the
 * open-orders dialog reads catalogState and the payment dialog reads paymentState. Data comes in
 * from those two states and the product list. User events go back out as CatalogAction or
 * PaymentAction values sent to the matching screen model, or through the callbacks passed in.
 * Because the two flags are independent, the payment dialog can be opened while the order dialog
 * is still showing. Completing a payment closes both dialogs.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogOrderCustomerActions
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.catalog.content.utils.catalogSnapshot
import com.garmenix.project.ui.screens.composables.dialogs.OrderDialog
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentAction
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentDialog
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.composables.dialogs.payment.processPayments
import com.garmenix.project.ui.screens.composables.dialogs.payment.rememberStockShortfalls

/**
 * Keeps no state of its own apart from what rememberStockShortfalls remembers. Every change
 * happens by dispatching to catalogScreenModel or paymentScreenModel, or by calling the callbacks
 * passed in, so the callers' states decide what is drawn on the next recomposition.
 */
@Composable
internal fun CatalogMobileDialogs(
    catalogState: CatalogUiState,
    paymentState: PaymentUiState,
    catalogScreenModel: CatalogScreenModel,
    paymentScreenModel: PaymentScreenModel,
    businessId: String?,
    businessType: BusinessType,
    isMpesaConfigured: Boolean,
    mpesaUnavailableMessage: String?,
    allProducts: List<ProductDomain>,
    completeOrder: (OrderDomain) -> Unit,
    onCompletedPaymentReceiptPrompt: (OrderDomain) -> Unit,
    onSalesCapReached: () -> Unit,
    customerActions: CatalogOrderCustomerActions
) {
    // Only ACTIVE and DRAFT orders are listed in the order dialog.
    val openOrderStatuses = setOf(OrderStatus.ACTIVE, OrderStatus.DRAFT)

    // If userOrdersList is null, the safe call skips OrderDialog while showOrderDialog stays true,
    // so nothing appears until a later state carries a list. A list that filters down to nothing
    // still opens the dialog, just with no rows. From the dialog, onPayOrder calls completeOrder
    // before it sets the payment flag.
    if (catalogState.showOrderDialog) {
        // For example, ACTIVE, DRAFT and one other status filter down to two orders. Deleting an
        // order passes both its orderId and its businessId to the catalog model.
        catalogState.userOrdersList?.filter { openOrderStatuses.contains(it.status) }?.let { userOrders ->
        OrderDialog(
            userOrders,
            onDismiss = {
                catalogScreenModel.onAction(CatalogAction.ToggleShowOrderDialog(false))
            },
            onPayOrder = {  order ->
                completeOrder(order)
                paymentScreenModel.onAction(PaymentAction.TogglePaymentDialog(true))
            },
            onDeleteOrder = { order ->
                catalogScreenModel.onAction(
                    CatalogAction.DeleteOrder(
                        order.orderId,
                        order.businessId
                    )
                )
            })
        }
    }
    // This block is checked separately from the order dialog, so opening payment from the order
    // list leaves the order dialog showing underneath. onPaymentComplete then closes both.
    if (paymentState.showPaymentDialog) {
        // Prefer the snapshot of the active order, falling back to the active order itself.
        val dialogOrder = catalogSnapshot(catalogState.activeOrder) ?: catalogState.activeOrder
        // Service products are re-filtered on every recomposition because no remember wraps the
        // filter. Only these go to the dialog as services, while the full list is used for stock
        // checks.
        val serviceProducts = allProducts.filter { it.isService }
        // Shortfalls are computed for dialogOrder, the snapshot when one exists, checked against
        // every product. That way they match the items the dialog displays rather than the live
        // active order.
        val dialogStockShortfalls = rememberStockShortfalls(dialogOrder, allProducts)
        // On completion, the calls run in a fixed order. First the payment states are
        // reinitialised. Then the receipt prompt gets the completed order, its status update is
        // sent with the ids PaymentDialog reports, the payment dialog is closed, and finally the
        // order dialog is closed. initiateMpesaPayment takes its order and business ids from
        // catalogState.activeOrder, not from dialogOrder. processPayments runs on the paymentState
        // captured in this composition.
        PaymentDialog(
            order = dialogOrder,
            onDismiss = {
                paymentScreenModel.onAction(PaymentAction.TogglePaymentDialog(false))
            },
            onPaymentComplete = { orderIds, order ->
                paymentScreenModel.onAction(PaymentAction.ReinitializePaymentStates)
                onCompletedPaymentReceiptPrompt(order)
                catalogScreenModel.onAction(
                    CatalogAction.UpdateOrderStatus(
                        orderIds,
                        order.businessId
                    )
                )
                paymentScreenModel.onAction(PaymentAction.TogglePaymentDialog(false))
                catalogScreenModel.onAction(CatalogAction.ToggleShowOrderDialog(false))
            },
            onChangeCustomer = customerActions.changeFor(),
            onAddUsualItems = customerActions.addUsualFor(dialogOrder),
            onSaveAsRegular = customerActions.saveRegularFor(dialogOrder),
            paymentState = paymentState,
            updatePaymentMethod = { method ->
                paymentScreenModel.onAction(PaymentAction.UpdateSelectedPaymentMethod(method))
            },
            addSplitPayment = { amount, total, orderId, businessId ->
                paymentScreenModel.onAction(
                    PaymentAction.AddSplitPayment(
                        amount,
                        total,
                        orderId,
                        businessId
                    )
                )
            },
            removeSplitPayment = { payment ->
                paymentScreenModel.onAction(PaymentAction.RemoveSplitPayment(payment))
            },
            initializePayment = { total, order ->
                paymentScreenModel.onAction(PaymentAction.InitializePayment(total, order))
            },
            updateTotalAmount = { amount ->
                paymentScreenModel.onAction(PaymentAction.UpdateTotalAmount(amount))
            },
            processPayments = { paymentBusinessId, orderId ->
                paymentState.processPayments(paymentBusinessId, orderId)
            },
            updateOrderWithPayments = { order ->
                catalogScreenModel.onAction(CatalogAction.UpdateOrderWithPayments(order))
            },
            updateOrderWithPaymentsSync = catalogScreenModel::updateOrderWithPaymentsSync,
            saveOrderServices = { order, removedIds, successMessage ->
                catalogScreenModel.onAction(
                    CatalogAction.SaveOrderServices(order, removedIds, successMessage)
                )
            },
            initiateMpesaPayment = { phoneNumber, amount, totalAmount ->
                paymentScreenModel.onAction(
                    PaymentAction.InitiateMpesaPayment(
                        phoneNumber,
                        amount,
                        catalogState.activeOrder.orderId,
                        catalogState.activeOrder.businessId,
                        totalAmount
                    )
                )
            },
            refreshCheckoutDiscounts = { orderForm ->
                paymentScreenModel.onAction(PaymentAction.RefreshCheckoutDiscounts(orderForm))
            },
            onToggleDiscountDialog = { visible ->
                paymentScreenModel.onAction(PaymentAction.ToggleDiscountDialog(visible))
            },
            checkoutDiscounts = paymentState.checkoutDiscounts,
            onApplyDiscountSelections = { reply ->
                catalogScreenModel.onAction(CatalogAction.ApplyCheckoutDiscounts(reply))
            },
            mpesaTransactionStatus = paymentState.mpesaTransactionStatus,
            isMpesaLoading = paymentState.isMpesaLoading,
            isMpesaAvailable = isMpesaConfigured,
            mpesaUnavailableMessage = mpesaUnavailableMessage,
            businessType = businessType,
            onClearOrderItems = { order, excludeIds ->
                catalogScreenModel.onAction(CatalogAction.ClearOrderItems(order, excludeIds))
            },
            resetPaymentState = {
                paymentScreenModel.onAction(PaymentAction.ReinitializePaymentStates)
            },
            onPaymentAction = paymentScreenModel::onAction,
            salesCapReached = catalogState.salesCapReached,
            onSalesCapReached = onSalesCapReached,
            services = serviceProducts,
            onRemoveOrderItem = { item -> catalogScreenModel.onAction(CatalogAction.RemoveOrderItem(item)) },
            stockShortfalls = dialogStockShortfalls
        )
    }
}
