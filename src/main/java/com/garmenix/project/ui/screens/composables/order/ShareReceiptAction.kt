/*
 * Shares an order receipt using the catalog's document settings, the order, business, server name
 * and kept store credit. Unlike the email and print paths, it needs no repository, recipient or
 * printer configuration. The text returned by shareOrderReceipt becomes the status message, and
 * the sending flag is then cleared.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.order.utils.shareOrderReceipt
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState

internal suspend fun shareReceiptAction(
    orderToSend: OrderDomain,
    business: BusinessDomain?,
    servedByName: String,
    analyticsTracker: AnalyticsTracker,
    returnState: OrderReturnUiState,
    catalogState: State<CatalogUiState>,
    receiptStatusMessage: MutableState<String?>,
    isSendingReceipt: MutableState<Boolean>
) {
    val receiptSettings = catalogState.value.documentSettings
    val result = shareOrderReceipt(
        order = orderToSend,
        business = business,
        servedBy = servedByName,
        receiptSettings = receiptSettings,
        analyticsTracker = analyticsTracker,
        storeCredit = returnState.keptCredit
    )
    // These writes happen only after shareOrderReceipt returns, so both states keep their old
    // values while it suspends.
    receiptStatusMessage.value = result
    isSendingReceipt.value = false
}
