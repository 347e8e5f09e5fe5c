package com.garmenix.project.domain.utils

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.models.ReceiptItem
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.displayLabel
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.domain.models.supabase.netPaidAmount
import com.garmenix.project.domain.models.supabase.soldQuantity
import com.garmenix.project.domain.models.supabase.soldUnitPrice
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.receivedAmount

/**
 * Builds the printable [ReceiptDomain] for a completed order.
 *
 * @param settings per-business [ReceiptSettings] (show/hide toggles + footer). When omitted
 *   a default is built from [footerNote].
 * @param storeCredit Set when the sale settles on prepaid credit. When present, its
 *   [receiptLine] replaces the spent line; when null, the spent line is used.
 * @param servedBy cashier name for the "Served by" line.
 * @param footerNote kept as a convenience; used only when [settings] is left default.
 */
object ReceiptGenerator {
    /**
     * The default for settings is built from footerNote at call time, so footerNote only matters
     * when no settings are passed. Callers supplying settings must set the footer there.
     */
    fun generateReceipt(
        order: OrderDomain,
        business: BusinessDomain,
        servedBy: String = "Cashier",
        footerNote: String = "Thank you for your business!",
        settings: ReceiptSettings = ReceiptSettings(footerNote = footerNote),
        storeCredit: KeptStoreCredit? = null,
    ): ReceiptDomain {

        // 1. Map OrderItems to ReceiptItems
        val receiptItems = order.items.map { item ->
            ReceiptItem(
                name = item.name,
                qty = item.soldQuantity(),
                price = item.soldUnitPrice(), // Price at time of sale
                total = item.lineTotal(),
                // Falls back to the item's unit when no sold unit was recorded.
                unit = item.soldUnit ?: item.unit
            )
        }

        // 2. Financial Calculations
        val subtotal = order.items.sumOf { it.lineTotal() }
        val discount = 0.0
        val tax = 0.0

        // With discount and tax fixed at zero, total always equals subtotal, so a 750 subtotal
        // gives a 750 total.
        val total = subtotal + tax - discount

        // 3. Payment Details
        // What was handed over on the settled tenders, before any change was given back.
        val amountPaid = order.payment.filterNotNull().receivedAmount().toDouble()
        // Change is only the overpayment, so an underpaid order shows zero, never a negative. Paid
        // 1000 on a 750 total gives 250, and paid 500 gives 0.
        val balanceDue = if (amountPaid > total) amountPaid - total else 0.0

        // Join multiple payment methods if split (e.g. "Cash: Ksh 500, M-Pesa: Ksh 250"),
        // each summed from the net paid amounts.
        val paymentModes = order.payment.filterNotNull().groupBy { it.method }.entries
            .joinToString(", ") { (method, payments) ->
                "${method.displayLabel()}: Ksh ${payments.sumOf { it.netPaidAmount() }}"
            }

        // The reference shown comes from the first payment carrying one, skipping lines paid from
        // a credit holder, so a credit reference never appears as the transaction reference.
        val paymentReference = order.payment.filterNotNull().firstOrNull {
            it.transactionDetails.referenceNumber != null && !it.isStoreCreditFromHolder()
        }?.transactionDetails?.referenceNumber

        // Store credit: the first line paid from a credit holder shows as a spent note,
        // "{holderLabel} · {amount}".
        val storeCreditPayment = order.payment.filterNotNull().firstOrNull { it.isStoreCreditFromHolder() }
        // This uses the gross paidAmount of only the first credit-holder payment, so any further
        // credit lines are not itemised here.
        val storeCreditSpent = storeCreditPayment?.let {
            "${it.storeCreditHolderLabel()} · ${it.paidAmount.toDouble().toKsh()}"
        }

        // Build address from split columns
        val fullAddress = listOfNotNull(
            business.addressStreet?.takeIf { it.isNotBlank() },
            business.addressCity?.takeIf { it.isNotBlank() }
        ).joinToString(", ")

        // Customer names that exactly match "Customer" followed by digits become null, and kraPin
        // is always null. A missing createdAt stamps the current clock time, so that receipt's
        // time changes on each generation.
        return ReceiptDomain(
            // IDs
            orderId = order.orderId,
            businessId = business.businessId,

            // Business Info
            businessName = business.name,
            address = fullAddress,
            phone = business.contactPhone ?: "", // Convert nullable to non-null
            kraPin = null,

            // Customer Info (generated "Customer <n>" names are hidden)
            customerName = order.customerName?.takeIf { !it.matches(Regex("^Customer \\d+$")) },

            // Items
            items = receiptItems,

            // Financials
            subtotal = subtotal,
            discount = discount,
            tax = tax,
            total = total,
            currency = "Ksh",

            // Payment
            amountPaid = amountPaid,
            change = balanceDue,
            paymentMode = paymentModes,
            paymentReference = paymentReference,

            // System Info
            servedBy = servedBy,
            timestamp = order.createdAt?.toEpochMilliseconds() ?: OraClock.now().toEpochMilliseconds(),

            // Layout
            footerNote = settings.footerNote,
            showBusinessAddress = settings.showBusinessAddress,
            showPhone = settings.showPhone,
            showKraPin = settings.showKraPin,
            showItemPrices = settings.showItemPrices,
            showSubtotal = settings.showSubtotal,
            showDiscount = settings.showDiscount,
            showTax = settings.showTax,
            showPaymentDetails = settings.showPaymentDetails,
            showServedBy = settings.showServedBy,
            showDate = settings.showDate,
            showFooter = settings.showFooter,
            accentColorHex = settings.accentColorHex,

            // Logo: a blank stored url means no logo. Per-channel toggles travel with it.
            logoUrl = settings.logoUrl.takeIf { it.isNotBlank() },
            logoOnReceipts = settings.logoOnReceipts,
            logoOnInvoices = settings.logoOnInvoices,
            logoOnEmails = settings.logoOnEmails,

            // Kept-credit wording when given; otherwise the spent note (if any).
            storeCreditLine = storeCredit?.let { receiptLine(it) } ?: storeCreditSpent,
        )
    }

    /** The receipt line for credit kept on this sale: its code, to spend later, and amount. */
    private fun receiptLine(credit: KeptStoreCredit): String =
        "Kept as store credit · ${credit.code} · ${credit.amount.toKsh()}"
}
