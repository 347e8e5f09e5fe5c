package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.PaymentMethod

/**
 * Aggregate return view for an order, with per-item quantity and amount maps.
 */
data class OrderReturnSummary(
    /** Total returned units, by item. */
    val returnedQuantityByItem: Map<String, Double> = emptyMap(),
    /** Returned units that were actually refunded, by item. */
    val refundedQuantityByItem: Map<String, Double> = emptyMap(),
    /** Refunded amount, by item. */
    val refundedAmountByItem: Map<String, Double> = emptyMap(),
    /** Stock returned to inventory, by item. */
    val restockedQuantityByItem: Map<String, Double> = emptyMap(),
    /** Units given as replacement, by item. */
    val replacedQuantityByItem: Map<String, Double> = emptyMap(),
    /** Units declared damaged and replaced, by item. */
    val damagedReplacedQuantityByItem: Map<String, Double> = emptyMap(),
    /** Total refund attributable to returned items. */
    val refundTotal: Double = 0.0,
    /** Payment methods used for the refunds. */
    val refundMethods: Set<PaymentMethod> = emptySet(),
    val isFullyReturned: Boolean = false,
    val exchangeCredit: Double = 0.0,
    /** Exchange-replacement orders booked against this order. */
    val exchangeOrderIds: Set<String> = emptySet(),
    /** Defaults to the refund total. */
    val salesReduction: Double = refundTotal,
    /** The order's returns. */
    val returns: List<OrderReturnDomain> = emptyList(),
    val bookedOnExchangeIds: Set<String> = emptySet(),
) {
    /**
     * Based on the amount, whereas reducesSales looks at refunded units, so the two can differ,
     * e.g. refundTotal 5.0 with every refunded quantity at 0.0.
     */
    val hasRefund: Boolean get() = refundTotal > 0.0
    /** True when exchange-replacement orders are booked. */
    val hasExchange: Boolean get() = exchangeOrderIds.isNotEmpty()
    /**
     * Only strictly positive values count; an empty map or all-zero entries give false.
     */
    val hasReplacement: Boolean get() = replacedQuantityByItem.values.any { it > 0.0 }
    val hasRestock: Boolean get() = restockedQuantityByItem.values.any { it > 0.0 }
    /**
     * Checks only returned quantities, so a summary with a refund total but no returned-quantity
     * entries still counts as empty, while an entry of 0.0 makes it non-empty.
     */
    val isEmpty: Boolean get() = returnedQuantityByItem.isEmpty()
    /**
     * True iff any units were refunded.
     */
    val reducesSales: Boolean
        get() = refundedQuantityByItem.values.any { it > 0.0 }
}
