/*
 * Prints an order receipt. The document settings and the printer configuration both come from the
 * catalog state, and printOrderReceipt receives them with the order, business, server name and
 * kept store credit. Its returned text becomes the status message before the sending flag is
 * cleared.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.order.utils.printOrderReceipt
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState

internal suspend fun printReceiptAction(
    orderToSend: OrderDomain,
    business: BusinessDomain?,
    servedByName: String,
    analyticsTracker: AnalyticsTracker,
    returnState: OrderReturnUiState,
    catalogState: State<CatalogUiState>,
    receiptStatusMessage: MutableState<String?>,
    isSendingReceipt: MutableState<Boolean>
) {
    // Both values are read from the same current catalog state before the suspending call starts.
    val receiptSettings = catalogState.value.documentSettings
    val printerConfig = catalogState.value.printerConfig
    val result = printOrderReceipt(
        receiptSettings = receiptSettings,
        printerConfig = printerConfig,
        order = orderToSend,
        business = business,
        servedBy = servedByName,
        analyticsTracker = analyticsTracker,
        storeCredit = returnState.keptCredit
    )
    // An exception from printOrderReceipt skips both writes, so the message and flag keep their
    // earlier values.
    receiptStatusMessage.value = result
    isSendingReceipt.value = false
}
