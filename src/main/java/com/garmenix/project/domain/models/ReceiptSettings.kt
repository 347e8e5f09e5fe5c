/*
 * Holds receipt options as one serializable value: whether to prompt, print or email after
 * payment, which receipt sections show, footer text, an accent colour and where a logo appears.
 */
package com.garmenix.project.domain.models

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys and copy() can change single
 * flags.
 */
@Serializable
data class ReceiptSettings(
    val promptOnCompletedPayment: Boolean = true,
    val allowPrintReceipt: Boolean = true,
    val allowEmailReceipt: Boolean = false,

    val footerNote: String = "Thank you for your business!",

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
    val logoUrl: String = "",
    val logoOnReceipts: Boolean = true,
    val logoOnInvoices: Boolean = true,
    val logoOnEmails: Boolean = true,
)
