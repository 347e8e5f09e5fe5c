/*
 * Prints a receipt for an order using the catalog's document and printer settings, the business
 * details and any kept store credit. It then clears the in-progress flag and sets a status message
 * for the outcome.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.userMessage

internal suspend fun receiptPrintEffect(
    receiptOrder: OrderDomain,
    servedByName: String,
    catalogState: State<CatalogUiState>,
    businessDetails: State<BusinessDomain>,
    keptCredit: State<KeptStoreCredit?>,
    receiptActionInProgress: MutableState<Boolean>,
    analyticsTracker: AnalyticsTracker,
    receiptStatusMessage: MutableState<String?>,
) {
    val result = printReceipt(
        catalogState.value.documentSettings,
        catalogState.value.printerConfig,
        receiptOrder,
        businessDetails.value,
        servedByName,
        keptCredit.value,
    )
    // The flag is cleared before the result is checked, so it drops on both success and failure.
    receiptActionInProgress.value = false
    // Only a successful print is tracked in analytics. On failure, the message joins a fixed
    // prefix to the error's userMessage, which is given a printer-check hint.
    result.fold(
        onSuccess = {
            analyticsTracker.track(AnalyticsEvent.ReceiptAction("printed"))
            receiptStatusMessage.value = "Invoice sent to printer."
        },
        onFailure = {
            receiptStatusMessage.value =
                "Couldn't print the invoice. " +
                    it.userMessage("Check the printer is on, connected and has paper.")
        },
    )
}
