package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.OrderReturnSummary
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.SwappedInReturn
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus

/**
 * Derives [OrderReturnSummary] — the per-order return figures — from the persisted
 * [OrderReturnDomain] rows. Pure and stateless.
 */
object OrderReturnSummaryBuilder {

    /**
     * The aggregated return figures for one order, or `null` when it has no return lines.
     *
     * @param order the order the returns belong to (items drive full-return detection)
     * @param returns every return recorded against that order
     */
    fun build(
        order: OrderDomain,
        returns: List<OrderReturnDomain>,
    ): OrderReturnSummary? {
        // Null also when returns exist but none has lines.
        val lines = returns.flatMap { it.lines }
        if (lines.isEmpty()) return null

        val returnedQtyByItem = lines.quantityByItem()
        // Lines with a zero refund count as returned but not as refunded.
        val refundLines = lines.filter { it.refundAmount > 0 }
        val refundedQtyByItem = refundLines.quantityByItem()
        val refundAmountByItem = refundLines.groupBy { it.orderItemId }
            .mapValues { (_, group) -> OrderReturnCalculator.roundMoney(group.sumOf { it.refundAmount }) }
        val restockQtyByItem = lines.filter { it.disposition == ReturnDisposition.RESTOCK }.quantityByItem()
        // Lines of REPLACE returns, excluding those marked NO_STOCK.
        val replaceLines = returns.filter { it.outcome == ReturnOutcome.REPLACE }.flatMap { it.lines }
            .filter { it.disposition != ReturnDisposition.NO_STOCK }
        val replacedQtyByItem = replaceLines.quantityByItem()
        // Damaged quantities are taken only from REPLACE returns.
        val damagedQtyByItem = replaceLines.filter { it.disposition == ReturnDisposition.DAMAGED }.quantityByItem()

        // The summary just aggregates the figures stored on each return row.
        val totalRefundAmount = OrderReturnCalculator.roundMoney(returns.sumOf { it.refundAmount })
        // Only returns that actually refunded money add their method. The set removes duplicates.
        val refundMethods = returns
            .filter { it.refundAmount > 0 }
            .map { it.refundMethod }
            .toSet()

        // Items with zero or negative quantity are skipped. If none remain, all() is true and the
        // order counts as a full return. Example: quantity 2 returned as 1 + 1 over two returns
        // gives 2 ≥ 2, so the order is fully returned.
        val isFullReturn = order.items
            .filter { it.quantity > 0 }
            .all { item -> (returnedQtyByItem[item.id] ?: 0.0) >= item.quantity }

        // Exchange returns carry a credit toward a new order rather than a refund; collect
        // their forward references to the spawned orders.
        val exchangeCredit = OrderReturnCalculator.roundMoney(returns.sumOf { it.exchangeCredit })
        val exchangeOrderIds = returns.mapNotNull { it.exchangeOrderId }.toSet()

        // An exchange counts with its issued credit, any other return with its refund amount.
        val netReturnedAmount = OrderReturnCalculator.roundMoney(
            returns.sumOf { ret ->
                if (ret.outcome == ReturnOutcome.EXCHANGE) ret.exchangeCredit else ret.refundAmount
            },
        )

        return OrderReturnSummary(
            returnedQuantityByItem = returnedQtyByItem,
            refundedQuantityByItem = refundedQtyByItem,
            refundedAmountByItem = refundAmountByItem,
            restockedQuantityByItem = restockQtyByItem,
            replacedQuantityByItem = replacedQtyByItem,
            damagedReplacedQuantityByItem = damagedQtyByItem,
            refundTotal = totalRefundAmount,
            refundMethods = refundMethods,
            isFullyReturned = isFullReturn,
            exchangeCredit = exchangeCredit,
            exchangeOrderIds = exchangeOrderIds,
            salesReduction = netReturnedAmount,
            returns = returns,
        )
    }

    /** Sums [OrderReturnLineDomain.quantity] per [OrderReturnLineDomain.orderItemId]. */
    private fun List<OrderReturnLineDomain>.quantityByItem(): Map<String, Double> =
        groupBy { it.orderItemId }.mapValues { (_, group) -> group.sumOf { it.quantity } }

    /**
     * Attaches a summary built from [returns] to each matching order, preserving the
     * order and every other field. Orders with neither own returns nor swapped-in
     * returns are returned unchanged.
     */
    fun attach(orders: List<OrderDomain>, returns: List<OrderReturnDomain>): List<OrderDomain> {
        // With no returns, the input list itself is returned.
        if (returns.isEmpty()) return orders
        val byId = orders.associateBy { it.orderId }
        // Identify the returns settled as an exchange (swap): the source order is in the list
        // and the exchange order, a different one, is COMPLETED. They surface as swapped-in
        // returns on the exchange order.
        val swapReturns = returns.filter { ret ->
            val exchangeId = ret.exchangeOrderId
            // An exchange order that is missing from the list gives a null status, so its return
            // is not a swap. Self-exchanges are excluded as well.
            ret.outcome == ReturnOutcome.EXCHANGE &&
                    exchangeId != null &&
                    exchangeId != ret.orderId &&
                    ret.orderId in byId &&
                    byId[exchangeId]?.status == OrderStatus.COMPLETED
        }
        val swapIds = swapReturns.map { it.id }.toSet()
        // getValue cannot throw here, because the filter above admits only returns whose source
        // order is in byId.
        val byExchangeOrderId = swapReturns.groupBy { it.exchangeOrderId }.mapValues { (_, rets) ->
            rets.map { ret -> SwappedInReturn(swap = ret, sourceItems = byId.getValue(ret.orderId).items) }
        }

        val returnsByOrder = returns.groupBy { it.orderId }
        return orders.map { order ->
            val own = returnsByOrder[order.orderId]
            // build returns null when these returns carry no lines, so such an order keeps its
            // existing returnSummary. swapReturnIds lists only this order's own returns that were
            // picked as swaps.
            val summary = own?.let { build(order, it) }?.copy(
                bookedOnExchangeIds = own.mapNotNull { it.id.takeIf { id -> id in swapIds } }.toSet(),
            )
            val swapped = byExchangeOrderId[order.orderId].orEmpty()
            // Orders with nothing to attach are passed through as the same instance.
            if (summary == null && swapped.isEmpty()) order
            else order.copy(
                returnSummary = summary ?: order.returnSummary,
                swappedIn = swapped,
            )
        }
    }
}
