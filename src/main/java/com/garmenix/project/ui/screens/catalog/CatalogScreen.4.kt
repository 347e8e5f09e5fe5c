package com.garmenix.project.ui.screens.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.getDisplayName
import com.garmenix.project.domain.utils.ReceiptGenerator
import com.garmenix.project.ui.screens.composables.catalog.content.CatalogScreenContent
import com.garmenix.project.ui.screens.composables.dialogs.ProductErrorDialog
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentSuccessSheet

class CatalogScreen : Screen {

    @Composable
    private fun catalogContentBody(ctx: CatalogBodyContext) {
        val businessState = ctx.businessState
        val businessDetails = ctx.businessDetails
        val productState = ctx.productState
        val catalogState = ctx.catalogState
        val customerPickerState = ctx.customerPickerState
        val regularOrdersState = ctx.regularOrdersState
        val liveProducts = ctx.liveProducts
        val facetFlowState = ctx.facetFlowState
        val paymentState = ctx.paymentState
        val authState = ctx.authState
        val userState = ctx.userState
        val canPrintReceiptAction = ctx.canPrintReceiptAction
        val canEmailReceiptAction = ctx.canEmailReceiptAction
        val businessType = ctx.businessType

        // There is no early return, so the content below is still composed while the spinner
        // shows.
        if (productState.value.isLoading || catalogState.value.loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }

        // The dialog needs both the flag and at least one error. Dismissing only clears the flag,
        // so the errors stay in state and the dialog stays hidden until the flag is set again.
        if (ctx.showErrorDialog.value &&
            (productState.value.error != null || catalogState.value.error != null)
        ) {
            ProductErrorDialog(
                productError = productState.value.error,
                catalogError = catalogState.value.error,
                onDismiss = remember { { ctx.showErrorDialog.value = false } }
            )
        }

        val productUiState = productState.value
        val facetFlowUiState = facetFlowState.value
        val liveUiState = catalogState.value

        val onCustomerSelected = remember(ctx.catalogScreenModel) {
            { customerId: String -> selectCustomer(ctx.catalogScreenModel, customerId) }
        }
        val onLogOrderSelected = remember(ctx.catalogScreenModel) {
            { order: OrderDomain -> selectOrder(ctx.catalogScreenModel, order) }
        }
        val onCheckoutComplete = remember(catalogState) {
            CheckoutCompleteHandler(
                catalogState = catalogState,
                completedReceiptOrderState = ctx.completedReceiptOrder,
                receiptEmailAddressState = ctx.receiptEmailAddress,
                receiptStatusMessageState = ctx.receiptStatusMessage
            )
        }
        // This holder is rebuilt on every composition, but each callback inside it is remembered
        // against the states it captures. orderCustomerMode is true for every mode except HIDE.
        val orderCustomerActions = CatalogOrderCustomerActions(
            orderCustomerMode = customerPickerState.value.orderCustomerMode != OrderCustomerMode.HIDE,
            onLogOrderConfirmed = remember(ctx.catalogScreenModel) {
                { order: OrderDomain -> confirmOrder(ctx.catalogScreenModel, order) }
            },
            onRegularOrderSelected = remember(regularOrdersState) {
                { order: OrderDomain -> selectRegularOrder(regularOrdersState, order) }
            },
            onRegularOrderConfirmed = remember(regularOrdersState, liveProducts, ctx.catalogScreenModel) {
                { order: OrderDomain -> confirmRegularOrder(ctx.catalogScreenModel, regularOrdersState, liveProducts, order) }
            },
            onCustomerOrderSaved = remember(customerPickerState, businessState, ctx.regularOrderEditorScreenModel, ctx.userId) {
                { order: OrderDomain -> saveCustomerOrder(ctx.regularOrderEditorScreenModel, ctx.userId, customerPickerState, businessState, order) }
            },
        )

        CatalogScreenContent(
            productState = productUiState,
            facetFlowState = facetFlowUiState,
            catalogState = liveUiState,
            onCustomerSelected = onCustomerSelected,
            onLogOrderSelected = onLogOrderSelected,
            paymentState = paymentState.value,
            businessId = businessState.value.businessId,
            businessDetails = businessDetails.value,
            businessType = businessType,
            authState = authState.value,
            paymentScreenModel = ctx.paymentScreenModel,
            productScreenModel = ctx.productScreenModel,
            userState = userState.value,
            catalogScreenModel = ctx.catalogScreenModel,
            onCheckoutComplete = onCheckoutComplete,
            snackbarHostState = ctx.snackbarHostState,
            orderCustomerActions = orderCustomerActions,
        )

        // The success sheet exists only while a completed order is held. Clearing that value in
        // onDismiss removes it.
        ctx.completedReceiptOrder.value?.let { receiptOrder ->
            val servedByUser = userState.value.currentActiveUser
            // Falls back to "Cashier" when there is no active user or the display name is blank.
            val servedByName = servedByUser?.getDisplayName()?.takeIf { it.isNotBlank() } ?: "Cashier"
            val keptCreditOrderId = receiptOrder.orderId
            // Keyed by order id so the ledger is read once per completed order.
            val keptCredit = produceState<Double?>(null, keptCreditOrderId) {
                value = ctx.creditLedgerLocal.getKeptCreditForOrder(receiptOrder)
            }
            // The receipt is regenerated on each recomposition. The first pass has keptCredit
            // null; once the ledger read finishes, a second receipt is built that includes it.
            val successReceipt = ReceiptGenerator.generateReceipt(
                order = receiptOrder,
                businessDetails = businessDetails.value,
                servedByName = servedByName,
                footerNote = catalogState.value.receiptSettings.footerNote,
                documentSettings = catalogState.value.documentSettings,
                keptCredit = keptCredit.value
            )
            PaymentSuccessSheet(
                receipt = successReceipt,
                canPrint = canPrintReceiptAction,
                canShare = true,
                canEmail = canEmailReceiptAction,
                emailAddress = ctx.receiptEmailAddress.value,
                onEmailAddressChange = remember {
                    { email: String ->
                        ctx.receiptEmailAddress.value = email
                        // Editing the address drops any earlier status message, so a previous send
                        // result is not shown against the new address.
                        ctx.receiptStatusMessage.value = null
                    }
                },
                onPrint = remember(
                    ctx.scope, catalogState, receiptOrder, businessDetails, servedByName,
                    keptCredit, ctx.analyticsTracker,
                ) {
                    {
                        // Print gets the State holders rather than successReceipt, so it reads
                        // their values when invoked.
                        printReceipt(
                            ctx.scope, ctx.receiptActionInProgress, ctx.receiptStatusMessage, receiptOrder,
                            servedByName, catalogState, businessDetails, keptCredit, ctx.analyticsTracker,
                        )
                    }
                },
                onEmail = remember(ctx.scope, successReceipt, ctx.analyticsTracker) {
                    {
                        // Keyed on successReceipt, so this lambda is rebuilt after keptCredit
                        // loads and then emails the newer receipt.
                        emailReceipt(
                            ctx.scope, ctx.receiptActionInProgress, ctx.receiptStatusMessage,
                            successReceipt, ctx.analyticsTracker,
                        )
                    }
                },
                onSendHostedReceipt = remember(
                    ctx.scope, ctx.receiptDeliveryRepository, catalogState, receiptOrder,
                    businessDetails, servedByName, keptCredit, ctx.analyticsTracker,
                ) {
                    {
                        // Sending writes its status through receiptStatusMessage. This is the same
                        // holder that an address edit resets.
                        sendReceipt(
                            ctx.scope, ctx.receiptEmailAddress, ctx.receiptStatusMessage,
                            ctx.receiptActionInProgress, ctx.receiptDeliveryRepository, receiptOrder,
                            servedByName, catalogState, businessDetails, keptCredit, ctx.analyticsTracker,
                        )
                    }
                },
                isBusy = ctx.receiptActionInProgress.value,
                statusMessage = ctx.receiptStatusMessage.value,
                onDismiss = remember {
                    {
                        // All three values are reset so the next completed order opens with no
                        // busy flag and no stale message. The typed email address is left as it
                        // is.
                        ctx.completedReceiptOrder.value = null
                        ctx.receiptActionInProgress.value = false
                        ctx.receiptStatusMessage.value = null
                    }
                }
            )
        }
    }
}
