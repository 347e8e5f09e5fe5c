package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.ReturnIneligibility
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.ReturnableLine
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentStatus
import kotlin.math.roundToLong

/** Tolerance when deciding whether an order counts as fully paid. */
private const val PAYMENT_TOLERANCE = 1.0

/**
 * Pure math for returns / refunds / exchanges.
 */
object OrderReturnCalculator {

    /** What the customer has actually paid for the order, net of change given back. */
    fun netPaid(order: OrderDomain): Double =
        order.payment.filterNotNull()
            .filter { it.status == PaymentStatus.COMPLETED || it.status == PaymentStatus.REFUNDED }
            .sumOf { (it.paidAmount - it.change).toDouble() }

    /** Sum of refunded amounts already recorded for the order. */
    fun refundedSoFar(returns: List<OrderReturnDomain>): Double = returns.sumOf { it.refundAmount }

    /**
     * The most a brand-new refund may be: what was paid, net of what has been refunded so far,
     * never below zero.
     */
    fun refundCap(order: OrderDomain, returns: List<OrderReturnDomain>): Double {
        // Earlier refunds can exceed what was paid, so the cap is clamped at zero before rounding.
        // For example, paid 100.00 with 30.00 refunded gives 70.00, and paid 50.00 with 60.00
        // refunded gives 0.00.
        val available = (netPaid(order) - refundedSoFar(returns)).coerceAtLeast(0.0)
        return roundMoney(available)
    }

    /** Each sold line of the order together with what prior returns already took back from it. */
    fun returnableLines(
        order: OrderDomain,
        returns: List<OrderReturnDomain>,
        policy: ReturnPolicyDomain,
        /** Product-item ids known to be services; flagged on each line. */
        serviceProductIds: Set<String>,
        /** Product-item ids flagged as perishable; flagged on each line. */
        perishableProductIds: Set<String> = emptySet(),
    ): List<ReturnableLine> {
        // All prior return lines are grouped by order item, so each item's history is looked up
        // once. An item never returned before gets an empty list and zero totals.
        val returnedQtyByOrderItem = returns.flatMap { it.lines }.groupBy { it.orderItemId }
        // Lines with zero or negative quantity are dropped and never become returnable lines.
        return order.items.filter { it.quantity > 0.0 }.map { item ->
            val priorLines = returnedQtyByOrderItem[item.id].orEmpty()
            // This counts every prior line for the item, whether or not it brought cash back.
            val returnedQty = priorLines.sumOf { it.quantity }
            // Quantity on prior lines that brought cash back.
            val refundedCashQty = priorLines.filter { it.refundAmount > 0.0 }.sumOf { it.quantity }
            // Cash already given back on prior lines — see refundFor().
            val returnedCashAmount = priorLines.sumOf { it.refundAmount }
            ReturnableLine(
                item,
                returnedQty,
                refundedCashQty,
                returnedCashAmount,
                policy.allows(item.productItemId),
                item.productItemId in serviceProductIds,
                item.productItemId in perishableProductIds,
            )
        }
    }

    /**
     * Why the order can't be returned at all: policy mode NONE blocks everything, the order must
     * be COMPLETED and not deleted, fully paid, and have at least one returnable line.
     * null = eligible to build a request.
     */
    fun ineligibility(
        order: OrderDomain,
        policy: ReturnPolicyDomain,
        lines: List<ReturnableLine>,
    ): ReturnIneligibility? = when {
        // The checks run in order and the first match wins. With mode NONE, RETURNS_OFF is
        // reported even for an unpaid or open order.
        policy.mode == ReturnPolicyMode.NONE -> ReturnIneligibility.RETURNS_OFF
        order.status != OrderStatus.COMPLETED || order.isDeleted -> ReturnIneligibility.NOT_COMPLETED
        // An order up to 1.0 short still counts as fully paid. For example, a total of 100.00 with
        // 99.50 paid passes, because 99.50 + 1.0 is not below 100.00.
        netPaid(order) + PAYMENT_TOLERANCE < order.totalAmount -> ReturnIneligibility.NOT_FULLY_PAID
        lines.none { it.isReturnable } -> ReturnIneligibility.NOTHING_RETURNABLE
        else -> null
    }

    /**
     * The cash the customer should receive for [line] when returning [quantity] of it. Whole
     * remaining line → the rounded balance of that line not yet given back; part of a line →
     * the line's pro-rated price × quantity.
     */
    fun refundFor(line: ReturnableLine, quantity: Double): Double {
        // This guard also keeps the pro-rating below from dividing by zero.
        if (quantity <= 0.0 || line.item.quantity <= 0.0) return 0.0
        val price = line.item.totalPrice
        // The whole-remaining case uses the balance rather than pro-rating, so rounding leftovers
        // land on the final return. For example, a price of 10.00 over 3 units refunds 3.33 per
        // single unit, then 10.00 − 6.66 = 3.34 for the last one.
        return if (quantity >= line.unrefundedQuantity) {
            // Whole remaining line → rounded remaining balance. Also correct for a FREE line:
            // nothing was paid on it, so the balance — and the refund — is 0.
            roundMoney((price - line.returnedAmount).coerceAtLeast(0.0))
        } else {
            // For example, a price of 10.00 over 3 units, returning 1, gives 3.33.
            roundMoney(price * quantity / line.item.quantity)
        }
    }

    /** Round to the smallest currency unit (0.01); ties round towards positive infinity. */
    fun roundMoney(value: Double): Double = (value * 100).roundToLong() / 100.0
}
