package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.OrderItemDomain

/**
 * A line of the original sale offered for return/exchange, with how much of it
 * can still come back.
 *
 * @param item The original sale line.
 * @param returnedQuantity Quantity from earlier returns.
 * @param refundedQuantity Quantity whose returned value has already been refunded.
 * @param returnedAmount The value already returned.
 * @param allowedByPolicy False where the business's return policy refuses this item.
 * @param isService Whether the line is a service.
 * @param isPerishable Whether the line is perishable.
 */
data class ReturnableLine(
    val item: OrderItemDomain,
    val returnedQuantity: Double,
    val refundedQuantity: Double,
    val returnedAmount: Double,
    val allowedByPolicy: Boolean,
    val isService: Boolean,
    val isPerishable: Boolean = false
) {
    /**
     * Floored at zero so over-returned lines never go negative. For example, a quantity of 5 with
     * 2 returned gives 3, and 6 returned gives 0.
     */
    val remainingQuantity: Double
        get() = (item.quantity - returnedQuantity).coerceAtLeast(0.0)

    /** Units not yet refunded. */
    val unrefundedQuantity: Double
        get() = (item.quantity - refundedQuantity).coerceAtLeast(0.0)

    /**
     * Both conditions must hold. A fully returned line is refused even when the policy allows the
     * product.
     */
    val isReturnable: Boolean
        get() = allowedByPolicy && remainingQuantity > 0
}
