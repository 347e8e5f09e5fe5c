package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.OrderItemDomain

/**
 * A swap return paired with the source sale's line items.
 */
data class SwappedInReturn(
    val swap: OrderReturnDomain,
    val sourceItems: List<OrderItemDomain>,
)
