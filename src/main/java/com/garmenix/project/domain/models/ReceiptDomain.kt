/*
 * Holds what one sales receipt shows: business and customer details, line items, money totals,
 * payment info, and switches, an accent colour and logo settings that choose which sections
 * appear. Because the class is kotlinx-serializable, any field with a default may be left out of
 * the input and then takes that default.
 */
package com.garmenix.project.domain.models

import com.garmenix.project.domain.time.OraClock
import kotlinx.serialization.Serializable

/**
 * When timestamp is not given, it is read from OraClock at construction, in epoch milliseconds.
 * Fields without defaults, such as businessName, items and total, must always be supplied.
 */
@Serializable
data class ReceiptDomain(
    val orderId: String = "",
    val businessId: String = "",
    val businessName: String,
    val address: String,
    val phone: String,
    val kraPin: String? = null,
    val customerName: String? = null,
    val items: List<ReceiptItem>,
    val subtotal: Double,
    val discount: Double,
    val tax: Double,
    val total: Double,
    val currency: String = "Ksh",
    val amountPaid: Double,
    val change: Double,
    val paymentMode: String? = null,
    val paymentReference: String? = null,
    val servedBy: String,
    val timestamp: Long = OraClock.now().toEpochMilliseconds(),
    val footerNote: String? = null,
    val showBusinessAddress: Boolean = true,
    val showPhone: Boolean = true,
    val showKraPin: Boolean = true,
    val showItemPrices: Boolean = true,
    val showSubtotal: Boolean = true,
    val showDiscount: Boolean = true,
    val showTax: Boolean = true,
    val showPaymentDetails: Boolean = true,
    val showServedBy: Boolean = true,
    val showDate: Boolean = true,
    val showFooter: Boolean = true,
    val accentColorHex: String = "#3B82F6",
    val logoUrl: String? = null,
    val logoOnReceipts: Boolean = true,
    val logoOnInvoices: Boolean = true,
    val logoOnEmails: Boolean = true,
    val storeCreditLine: String? = null,
)
