package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.OrderReturnSummary
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain

/**
 * Nets the order's own booked returns out of its items and total, then adds goods returned
 * through exchanges ([OrderDomain.swappedIn]) as negative lines and subtracts their exchange credit.
 */
fun OrderDomain.netOfRefunds(): OrderDomain =
    netOfOwnReturns().withSwappedInReturns()

/**
 * List form of [netOfRefunds]: orders whose returns reduce sales and that net to no items and
 * no positive amount are dropped.
 */
@JvmName("netOfRefundsOf")
fun netOfRefunds(orders: List<OrderDomain>): List<OrderDomain> = orders.netOfRefunds()

fun List<OrderDomain>.netOfRefunds(): List<OrderDomain> =
    mapNotNull { order ->
        val net = order.netOfRefunds()
        val reducesSales = order.returnSummary?.reducesSales == true
        // The negated comparison also drops a net total of NaN. An order that nets to nothing is
        // kept unless its returns reduce sales.
        if (reducesSales && net.items.isEmpty() && !(net.totalAmount > 0.0)) null else net
    }

/**
 * Subtracts refunded quantities and amounts from the items and the order total. Restocked
 * quantities leave the cost, damaged replacements add to it; lines left with no quantity and no
 * cost are dropped.
 */
private fun OrderDomain.netOfOwnReturns(): OrderDomain {
    val summary = salesSummary() ?: return this
    if (!summary.reducesSales && summary.damagedReplacedQuantityByItem.isEmpty()) return this

    val netItems = items.mapNotNull { item ->
        val unitCost = item.unitCost()
        val damagedCost = unitCost * (summary.damagedReplacedQuantityByItem[item.id] ?: 0.0)
        // Capping at the item quantity keeps the net quantity from going below zero.
        val refundedQuantity = (summary.refundedQuantityByItem[item.id] ?: 0.0).coerceAtMost(item.quantity)
        if (refundedQuantity <= 0.0) {
            return@mapNotNull if (damagedCost <= 0.0) {
                item
            } else {
                item.withExtraCost(damagedCost)
            }
        }
        val refundedAmount = summary.refundedAmountByItem[item.id] ?: 0.0
        // Only restocked units come back off cost, and never more than were refunded. For example,
        // qty 4, cost 40, price 100, with 1 refunded at 25 and restocked, nets to qty 3, cost 30,
        // price 75.
        val restockedQuantity = (summary.restockedQuantityByItem[item.id] ?: 0.0).coerceAtMost(refundedQuantity)
        item.copy(
            quantity = Quantity.round(item.quantity - refundedQuantity),
            totalPrice = (item.totalPrice - refundedAmount)
                .coerceAtLeast(0.0)
                .let(OrderReturnCalculator::roundMoney),
            totalCost = (item.totalCost - unitCost * restockedQuantity + damagedCost)
                .coerceAtLeast(0.0)
                .let(OrderReturnCalculator::roundMoney),
        ).takeIf { it.quantity > 0.0 || it.totalCost > 0.0 }
    }
    return copy(
        items = netItems,
        totalAmount = (totalAmount - summary.salesReduction)
            .coerceAtLeast(0.0)
            .let(OrderReturnCalculator::roundMoney),
    )
}

private fun OrderDomain.salesSummary(): OrderReturnSummary? {
    val summary = returnSummary ?: return null
    // Returns booked on an exchange order are left out and the summary is rebuilt without them.
    if (summary.bookedOnExchangeIds.isEmpty()) return summary
    return OrderReturnSummaryBuilder.build(
        this,
        summary.returns.filterNot { it.id in summary.bookedOnExchangeIds },
    )
}

private fun OrderDomain.withSwappedInReturns(): OrderDomain {
    if (swappedIn.isEmpty()) return this
    val inbound = swappedIn.flatMap { returned ->
        val sourcesById = returned.sourceItems.associateBy { it.id }
        returned.swap.lines.mapNotNull { line ->
            sourcesById[line.orderItemId]?.returnedOn(orderId, line)
        }
    }
    return copy(
        items = items + inbound,
        totalAmount = (totalAmount - swappedIn.sumOf { it.swap.exchangeCredit })
            .let(OrderReturnCalculator::roundMoney),
    )
}

/** Negative line for goods returned on an exchange order, priced from the return line. */
private fun OrderItemDomain.returnedOn(
    exchangeOrderId: String,
    line: OrderReturnLineDomain,
): OrderItemDomain {
    // Never returns more than the source item held.
    val quantity = line.quantity.coerceAtMost(this.quantity)
    // Only restocked goods reverse their cost. Other dispositions keep the cost on the books.
    val restocked = if (line.disposition == ReturnDisposition.RESTOCK) quantity else 0.0
    return copy(
        id = "return-${line.id}",
        orderId = exchangeOrderId,
        quantity = -quantity,
        totalPrice = -OrderReturnCalculator.roundMoney(line.refundAmount),
        totalCost = -OrderReturnCalculator.roundMoney(unitCost() * restocked),
    )
}

/**
 * Returns zero for zero or negative quantity, which avoids dividing by zero.
 */
private fun OrderItemDomain.unitCost(): Double =
    if (quantity > 0.0) totalCost / quantity else 0.0

private fun OrderItemDomain.withExtraCost(extraCost: Double): OrderItemDomain =
    if (extraCost <= 0.0) this
    else copy(
        totalCost = OrderReturnCalculator.roundMoney(totalCost + extraCost),
    )
