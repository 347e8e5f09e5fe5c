/*
 * Runs the print, share and email receipt actions for a placed order and turns each outcome into
 * one status string. Every action first checks that business details are present and stops with
 * the loading message if they are not. It then does the work and records an analytics event only
 * when that work succeeds. Finally it folds the result into a success line or a failure line whose
 * hint comes from userMessage.
 */
package com.garmenix.project.ui.screens.composables.order.utils

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.receipt.ReceiptPdfRenderer
import com.garmenix.project.data.receipt.ShareManager
import com.garmenix.project.data.receipt.invoiceMessage
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.utils.ReceiptGenerator
import com.garmenix.project.domain.utils.toInvoiceNumber
import com.garmenix.project.domain.utils.userMessage
import com.garmenix.project.ui.screens.catalog.emailReceipt
import com.garmenix.project.ui.screens.catalog.printReceipt

/**
 * Receipt actions for a *placed* order, each returning a clean user-facing
 * status string.
 */

private const val BUSINESS_NOT_LOADED = "Business details are still loading. Try again in a moment."

/** Send to the printer; returns "Invoice sent to printer." or a fix-bearing error. */
suspend fun printOrderReceipt(
    receiptSettings: ReceiptSettings,
    printerConfig: PrinterConfig?,
    order: OrderDomain,
    business: BusinessDomain?,
    servedBy: String,
    analyticsTracker: AnalyticsTracker,
    storeCredit: KeptStoreCredit? = null,
): String {
    // Returning here skips printing, so no analytics event is recorded for a missing business.
    business ?: return BUSINESS_NOT_LOADED
    val result = printReceipt(receiptSettings, printerConfig, order, business, servedBy, storeCredit)
    // Only a success is tracked; a failed print records nothing.
    result.onSuccess { analyticsTracker.track(AnalyticsEvent.ReceiptAction("printed")) }
    // A failure gets a fixed prefix, followed by the error's own message or, as the fallback, the
    // printer checklist.
    return result.fold(
        onSuccess = { "Invoice sent to printer." },
        onFailure = { e ->
            "Couldn't print the invoice. " + e.userMessage("Check the printer is on, connected and has paper.")
        },
    )
}

/** Share via the OS sheet; returns the outcome message, or a generic error. */
suspend fun shareOrderReceipt(
    order: OrderDomain,
    business: BusinessDomain?,
    servedBy: String,
    receiptSettings: ReceiptSettings,
    analyticsTracker: AnalyticsTracker,
    storeCredit: KeptStoreCredit? = null,
): String? {
    business ?: return BUSINESS_NOT_LOADED
    // The receipt is built outside runCatching, so an exception thrown while generating it reaches
    // the caller instead of becoming a status message.
    val receipt = ReceiptGenerator.generateReceipt(
        order, business, servedBy, receiptSettings.footerNote, receiptSettings, storeCredit,
    )
    // A failure in either rendering or sharing is caught here and becomes the fallback message.
    val result = runCatching {
        val pdf = ReceiptPdfRenderer.render(receipt)
        // With no invoice number, orEmpty leaves "Acme Invoice ", and trim drops the trailing
        // space to give "Acme Invoice".
        ShareManager.shareFile(
            "${receipt.businessName} Invoice ${receipt.orderId.toInvoiceNumber().orEmpty()}".trim(),
            pdf,
            "application/pdf",
        )
    }
    result.onSuccess { analyticsTracker.track(AnalyticsEvent.ReceiptAction("share_sheet")) }
    // The success text comes from the share outcome itself, not from a fixed string.
    return result.fold(
        onSuccess = { it.invoiceMessage() },
        onFailure = { e -> e.userMessage("Couldn't share the invoice. Try again.") },
    )
}

/** E-mail the receipt to [recipientEmail]; returns a confirmation or a fixable error. */
suspend fun emailOrderReceipt(
    receiptDeliveryRepository: ReceiptDeliveryRepository,
    receiptSettings: ReceiptSettings,
    order: OrderDomain,
    business: BusinessDomain?,
    recipientEmail: String?,
    servedBy: String,
    analyticsTracker: AnalyticsTracker,
    storeCredit: KeptStoreCredit? = null,
): String {
    business ?: return BUSINESS_NOT_LOADED
    // This is checked after business, so with both missing the user sees the loading message. Only
    // a null address is stopped; any non-null string goes on.
    recipientEmail ?: return "Enter an email address to send the invoice to."
    val result = emailReceipt(
        receiptDeliveryRepository, receiptSettings, order, business, recipientEmail, servedBy, storeCredit,
    )
    result.onSuccess { analyticsTracker.track(AnalyticsEvent.ReceiptAction("emailed")) }
    // The confirmation repeats the address that was actually used.
    return result.fold(
        onSuccess = { "Invoice emailed to $recipientEmail" },
        onFailure = { e -> e.userMessage("Couldn't email the invoice. Check your connection and try again.") },
    )
}
