@file:JvmName("OrderReturnLabelsKt")

package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.OrderReturnSummary

/**
 * The user-facing labels a customer return maps to. A return row carries several independent
 * outcomes (refund / restock / replace / exchange), so it can get more than one label.
 *
 * Labels come in this order: Exchanged · Refunded (or Partly refunded) · Replaced · Restocked ·
 * Returned. When `hasExchange` is set, no refund label is shown.
 */
fun OrderReturnSummary.statusLabels(): List<String> =
    listOfNotNull(
        "Exchanged".takeIf { hasExchange },
        if (hasExchange) null
        else when {
            // "Refunded" depends on isFullyReturned, not on the amount. A refund on a partial
            // return is labelled "Partly refunded".
            hasRefund && isFullyReturned -> "Refunded"
            hasRefund -> "Partly refunded"
            else -> null
        },
        "Replaced".takeIf { hasReplacement },
        "Restocked".takeIf { hasRestock && !hasReplacement },
        "Returned".takeIf { !hasRefund && !hasRestock && !hasReplacement && !hasExchange },
    )
