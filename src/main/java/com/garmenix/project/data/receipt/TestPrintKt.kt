@file:JvmName("TestPrintKt")

package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.models.ReceiptItem
import com.garmenix.project.domain.models.ReceiptSettings

/**
 * Print a one-line test receipt to [config]'s printer so the user can confirm the printer is
 * connected and configured.
 *
 * Builds a minimal [ReceiptDomain] carrying the business's brand settings (logo + accent), then
 * reuses [ReceiptPrinterManager.print].
 *
 * Returns the [Result] directly rather than throwing, so the caller can branch on success vs.
 * error without a try/catch. The outcome is also recorded in [PrinterStatusTracker].
 */
suspend fun printTestReceipt(
    config: PrinterConfig,
    businessId: String,
    businessName: String,
    settings: ReceiptSettings,
): Result<Unit> {
    // runCatching also catches CancellationException, so a cancelled print is returned and
    // recorded as a failure instead of propagating. Success and failure both reach
    // PrinterStatusTracker.record before being returned.
    return runCatching {
        // This uses the same print call as real receipts, with zero totals and a single "Test
        // print" line.
        ReceiptPrinterManager.print(testReceipt(businessId, businessName, settings), config)
    }.also(PrinterStatusTracker::record)
}

/** Minimal one-line "Test print" receipt carrying the business's brand logo + accent. */
fun testReceipt(businessId: String, businessName: String, settings: ReceiptSettings): ReceiptDomain =
    ReceiptDomain(
        orderId = "TEST",
        businessId = businessId,
        businessName = businessName.ifBlank { "Test print" },
        address = "",
        phone = "",
        servedBy = "",
        customerName = "",
        items = listOf(ReceiptItem(name = "Test print", qty = 1.0, price = 0.0, total = 0.0)),
        subtotal = 0.0,
        discount = 0.0,
        tax = 0.0,
        total = 0.0,
        amountPaid = 0.0,
        change = 0.0,
        paymentMode = "Ora",
        footerNote = "Your printer is working.",
        accentColorHex = settings.accentColorHex,
        logoUrl = settings.logoUrl.takeIf { it.isNotBlank() },
        logoOnReceipts = settings.logoOnReceipts,
        logoOnInvoices = settings.logoOnInvoices,
        logoOnEmails = settings.logoOnEmails,
    )
