/*
 * Sends an order receipt by email. It reads the current document settings from the catalog state
 * and passes them to emailOrderReceipt, together with the order, business, recipient, server name
 * and kept store credit. The text that call returns becomes the status message, and then the
 * sending flag is cleared.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.order.utils.emailOrderReceipt
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState

internal suspend fun emailReceiptAction(
    receiptDeliveryRepository: ReceiptDeliveryRepository,
    orderToSend: OrderDomain,
    business: BusinessDomain?,
    targetEmail: String?,
    servedByName: String,
    analyticsTracker: AnalyticsTracker,
    returnState: OrderReturnUiState,
    catalogState: State<CatalogUiState>,
    receiptStatusMessage: MutableState<String?>,
    isSendingReceipt: MutableState<Boolean>
) {
    // Settings are read once from the state snapshot at call time, so a change to the catalog
    // state during the send is not picked up.
    val receiptSettings = catalogState.value.documentSettings
    val result = emailOrderReceipt(
        receiptDeliveryRepository = receiptDeliveryRepository,
        receiptSettings = receiptSettings,
        order = orderToSend,
        business = business,
        recipientEmail = targetEmail,
        servedBy = servedByName,
        analyticsTracker = analyticsTracker,
        storeCredit = returnState.keptCredit
    )
    // Neither state is written if emailOrderReceipt throws, because both assignments come after
    // the suspending call.
    receiptStatusMessage.value = result
    isSendingReceipt.value = false
}
