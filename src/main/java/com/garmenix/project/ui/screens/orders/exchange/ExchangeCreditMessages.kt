/*
 * Builds the message confirming an order's deletion with its exchange credit kept.
 */
package com.garmenix.project.ui.screens.orders.exchange

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.utils.realCustomerName

fun exchangeCreditKeptMessage(prompt: ExchangeCreditPromptUi, customerName: String?): String {
    // A real name gives "for Ann"; otherwise the voucher code is shown.
    val who = customerName.realCustomerName()
        ?.let { "for $it" }
        ?: "as code ${prompt.code}"

    return "Order deleted. ${prompt.credit.toKsh()} kept as store credit $who."
}
