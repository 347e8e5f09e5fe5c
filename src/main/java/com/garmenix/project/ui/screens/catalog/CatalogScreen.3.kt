package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file is part 3 of 5 of the CatalogScreen class. It holds the order and receipt
// action handlers of the catalog content. The members used here that live in other parts:
//   private fun liveProductsOf(state: State<List<ProductDomain>>): List<ProductDomain>
//   private fun businessStateOf(state: State<BusinessUiState>): BusinessUiState
//   private fun customerPickerStateOf(state: State<CustomerPickerUiState>): CustomerPickerUiState
//   private fun regularOrdersStateOf(state: State<CatalogRegularOrdersUiState>): CatalogRegularOrdersUiState
//   private fun receiptEmailAddressOf(state: MutableState<String>): String
//   fun setReceiptEmailAddress(state: MutableState<String>, s: String)
//   fun setReceiptActionInProgress(state: MutableState<Boolean>, z: Boolean)
//   fun setReceiptStatusMessage(state: MutableState<String?>, s: String?)
class CatalogScreen : Screen {

    private fun requestChangeCustomer(catalogScreenModel: CatalogScreenModel, it: OrderDomain) {
        catalogScreenModel.onAction(CatalogAction.RequestChangeCustomer(it))
    }

    /**
     * True when this order is tied to a customer who has usual items saved.
     */
    private fun isLinkedToCustomer(
        regularOrdersState: State<CatalogRegularOrdersUiState>,
        order: OrderDomain
    ): Boolean {
        // A missing link gives false. A linked customer counts only when they have an entry in
        // byCustomer.
        val id = order.linkedCustomerId ?: return false
        return regularOrdersStateOf(regularOrdersState).byCustomer.containsKey(id)
    }

    /**
     * Drops the linked customer's usual items into the open cart and says so with
     * a snackbar. Items no longer in the catalog are skipped and counted in the message.
     */
    private fun addUsualItems(
        catalogScreenModel: CatalogScreenModel,
        regularOrdersState: State<CatalogRegularOrdersUiState>,
        liveProducts: State<List<ProductDomain>>,
        order: OrderDomain
    ) {
        // With no linked customer, or no saved usual items for them, this returns before adding
        // anything or showing a snackbar.
        val usual = order.linkedCustomerId
            ?.let { regularOrdersStateOf(regularOrdersState).byCustomer[it] }
            ?: return
        val inCatalog = usual.items.inCatalog(liveProductsOf(liveProducts))
        // AddItems is sent before the snackbar, using only the items still in the live catalog.
        catalogScreenModel.onAction(CatalogAction.AddItems(inCatalog.items))
        val name = order.customerName ?: "this customer"
        // With a missing count of 2 the message reads "Added this customer's usual items. 2 no
        // longer in your catalog."
        val skipped = if (inCatalog.missingCount > 0) {
            " ${inCatalog.missingCount} no longer in your catalog."
        } else {
            ""
        }
        catalogScreenModel.onAction(
            CatalogAction.ShowSnackBar(
                message = "Added $name's usual items.$skipped"
            )
        )
    }

    /**
     * Opens the standing-order editor for the order's linked customer, seeded with
     * the order's cart. Does nothing when the customer record isn't loaded or the
     * business isn't known yet.
     */
    private fun openRegularOrderEditor(
        regularOrderEditorScreenModel: RegularOrderEditorScreenModel,
        userId: String,
        customerPickerState: State<CustomerPickerUiState>,
        businessState: State<BusinessUiState>,
        order: OrderDomain
    ) {
        val customer = customerPickerStateOf(customerPickerState).customers
            .firstOrNull { it.customerId == order.linkedCustomerId }
        val businessId = businessStateOf(businessState).businessId
        // If either value is missing the editor stays closed and no message is shown.
        if (customer == null || businessId == null) return
        regularOrderEditorScreenModel.onAction(
            RegularOrderEditorAction.Open(
                businessId = businessId,
                userId = userId,
                customer = customer,
                items = order.toUsualItems()
            )
        )
    }

    /**
     * Edits the email draft and clears any stale status line.
     */
    private fun onReceiptEmailChanged(
        receiptEmailAddress: MutableState<String>,
        receiptStatusMessage: MutableState<String?>,
        it: String
    ) {
        setReceiptEmailAddress(receiptEmailAddress, it)
        // Any edit clears the last status, so an old error or result doesn't stay next to a
        // changed address.
        setReceiptStatusMessage(receiptStatusMessage, null)
    }

    /**
     * Sends the receipt order's invoice to the printer. The status line is the visible
     * answer to the tap.
     */
    private fun sendReceiptToPrinter(
        scope: CoroutineScope,
        receiptActionInProgress: MutableState<Boolean>,
        receiptStatusMessage: MutableState<String?>,
        receiptOrder: OrderDomain,
        servedByName: String,
        catalogState: State<CatalogUiState>,
        businessDetails: State<BusinessUiState>,
        keptCredit: State<ReceiptKeptCredit?>,
        analyticsTracker: AnalyticsTracker
    ) {
        // The busy flag and status are set before the launch, so the UI shows the action as
        // running as soon as it is tapped. The launched call is passed the same flag.
        setReceiptActionInProgress(receiptActionInProgress, true)
        setReceiptStatusMessage(receiptStatusMessage, "Sending invoice to printer...")
        scope.launch {
            printReceiptInvoice(receiptOrder, servedByName, catalogState, businessDetails, keptCredit, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
        }
    }

    private fun printSuccessReceipt(
        scope: CoroutineScope,
        receiptActionInProgress: MutableState<Boolean>,
        receiptStatusMessage: MutableState<String?>,
        successReceipt: ReceiptDomain,
        analyticsTracker: AnalyticsTracker
    ) {
        setReceiptActionInProgress(receiptActionInProgress, true)
        // Unlike the printer path, this clears the status line rather than showing a progress
        // message.
        setReceiptStatusMessage(receiptStatusMessage, null)
        scope.launch {
            handleSuccessReceipt(successReceipt, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
        }
    }

    /**
     * Emails the receipt invoice to the typed address, after a basic check that the
     * address is not blank and contains "@".
     */
    private fun sendReceiptByEmail(
        scope: CoroutineScope,
        receiptEmailAddress: MutableState<String>,
        receiptStatusMessage: MutableState<String?>,
        receiptActionInProgress: MutableState<Boolean>,
        receiptDeliveryRepository: ReceiptDeliveryRepository,
        receiptOrder: OrderDomain,
        servedByName: String,
        catalogState: State<CatalogUiState>,
        businessDetails: State<BusinessUiState>,
        keptCredit: State<ReceiptKeptCredit?>,
        analyticsTracker: AnalyticsTracker
    ) {
        val targetEmail = receiptEmailAddressOf(receiptEmailAddress).trim()
        // Only a blank address or one without "@" is rejected here. Any other text is passed on as
        // typed after trimming.
        if (targetEmail.isBlank() || !targetEmail.contains("@")) {
            setReceiptStatusMessage(receiptStatusMessage, "Enter a valid email address first.")
            // This returns before the busy flag is set or a coroutine is launched, so a rejected
            // address leaves the in-progress state as it was.
            return
        }
        setReceiptActionInProgress(receiptActionInProgress, true)
        setReceiptStatusMessage(receiptStatusMessage, "Sending invoice email...")
        scope.launch {
            // The trimmed local value is sent, not a fresh read of the draft, so edits made while
            // the send runs don't change the recipient.
            emailReceipt(receiptDeliveryRepository, receiptOrder, targetEmail, servedByName, catalogState, businessDetails, keptCredit, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
        }
    }
}
