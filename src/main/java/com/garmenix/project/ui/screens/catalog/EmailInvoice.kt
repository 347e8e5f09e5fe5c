/*
 * Sends an invoice by email for one order and reports the outcome through shared Compose state. It
 * reads the document settings, business details and kept credit from their State holders and
 * passes them, with the order, address and server name, to emailReceipt. Both branches clear the
 * in-progress flag and set a status message, but only success records an analytics event.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.utils.userMessage

internal suspend fun emailInvoice(
    repository: ReceiptDeliveryRepository,
    receiptOrder: OrderDomain,
    targetEmail: String,
    servedByName: String,
    catalogState: State<CatalogUiState>,
    businessDetails: State<BusinessDomain>,
    keptCredit: State<KeptStoreCredit?>,
    receiptActionInProgress: MutableState<Boolean>,
    analyticsTracker: AnalyticsTracker,
    receiptStatusMessage: MutableState<String?>,
) {
    // Each State is read once at call time, so later state changes don't alter this send.
    emailReceipt(
        repository,
        catalogState.value.documentSettings,
        receiptOrder,
        businessDetails.value,
        targetEmail,
        servedByName,
        keptCredit.value,
    )
        .onSuccess {
            receiptActionInProgress.value = false
            analyticsTracker.track(AnalyticsEvent.ReceiptAction("emailed"))
            receiptStatusMessage.value = "Invoice emailed to $targetEmail"
        }
        .onFailure { throwable ->
            receiptActionInProgress.value = false
            receiptStatusMessage.value = userMessage(
                throwable,
                "Couldn't email the invoice. Check your connection and try again.",
            )
        }
}
