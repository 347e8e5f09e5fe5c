/*
 * Renders a receipt to a PDF, opens a share flow for it, then reports the outcome through shared
 * Compose state. Rendering, building the subject and sharing all run inside one runCatching, so an
 * exception from any of the three goes to the failure branch. Both branches clear the in-progress
 * flag.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.receipt.ReceiptPdfRenderer
import com.garmenix.project.data.receipt.ShareManager
import com.garmenix.project.data.receipt.invoiceMessage
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.utils.toInvoiceNumber
import com.garmenix.project.domain.utils.userMessage

internal suspend fun shareInvoice(
    successReceipt: ReceiptDomain,
    receiptActionInProgress: MutableState<Boolean>,
    analyticsTracker: AnalyticsTracker,
    receiptStatusMessage: MutableState<String?>,
) {
    runCatching {
        val file = ReceiptPdfRenderer.render(successReceipt)
        // When toInvoiceNumber yields null, the subject would end in "Invoice " and trim removes
        // that trailing space.
        val subject = "${successReceipt.businessName} Invoice ${toInvoiceNumber(successReceipt.orderId).orEmpty()}".trim()
        ShareManager.shareFile(subject, file, "application/pdf")
    }.onSuccess { result ->
        receiptActionInProgress.value = false
        analyticsTracker.track(AnalyticsEvent.ReceiptAction("share_sheet"))
        receiptStatusMessage.value = result.invoiceMessage()
    }.onFailure { throwable ->
        receiptActionInProgress.value = false
        receiptStatusMessage.value = userMessage(
            throwable,
            "Couldn't share the invoice. Try again.",
        )
    }
}
