/*
 * Maps an exchange's credit and the current order total to a step, then to a title and a guidance
 * sentence. The guidance is chosen through step, so both always agree for the same total.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.utils

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.PaymentExchangeUi

/**
 * Branch order matters: an empty or zero total is checked first, and the over-limit check runs
 * before the pay-difference check. For credit 500, a total of 700 gives PAY_DIFFERENCE unless it
 * is over the limit, 500 gives COVERED and 300 gives LEFTOVER.
 */
fun PaymentExchangeUi.step(total: Int): ExchangeStep = when {
    total <= 0 -> ExchangeStep.ADD_ITEMS
    isOverLimit(total) -> ExchangeStep.OVER_LIMIT
    total > credit -> ExchangeStep.PAY_DIFFERENCE
    total == credit -> ExchangeStep.COVERED
    else -> ExchangeStep.LEFTOVER
}

/** Title naming the exchange credit. */
fun PaymentExchangeUi.guidanceTitle(): String =
    "Exchange · ${credit.toDouble().toKsh()} credit"

/** Guidance line for the current total. */
fun PaymentExchangeUi.guidance(total: Int): String =
    when (step(total)) {
        // A blank returnedItems text falls back to generic wording.
        ExchangeStep.ADD_ITEMS ->
            "For ${returnedItems.ifBlank { "the returned items" }}. Tap the new item in the catalog to add it."
        ExchangeStep.OVER_LIMIT ->
            "This store only swaps for the same or lower value. Remove items until the total is ${credit.toDouble().toKsh()} or less."
        ExchangeStep.PAY_DIFFERENCE ->
            "The credit covers ${credit.toDouble().toKsh()}. Take the remaining ${(total - credit).toDouble().toKsh()} below, then tap Complete exchange."
        ExchangeStep.COVERED ->
            "The credit covers it all. Tap Complete exchange."
        ExchangeStep.LEFTOVER ->
            "${leftover(total).toDouble().toKsh()} credit is left over. Choose below what happens to it, then tap Complete exchange."
    }
