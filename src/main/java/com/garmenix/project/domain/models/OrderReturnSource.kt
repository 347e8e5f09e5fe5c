package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * Return data for an order that lives outside [OrderDomain]:
 * the return policy, the return history already on the order, and which of its
 * products are services.
 */
data class OrderReturnSource(
    val policy: ReturnPolicyDomain,
    val returns: List<OrderReturnDomain>,
    /** `productId`s of service products. */
    val serviceProductIds: Set<String>,
    /** `productId`s of perishable products. */
    val perishableProductIds: Set<String> = emptySet(),
    /** Settled returns of the order. */
    val settledReturns: List<OrderReturnDomain> = emptyList(),
    /** Exchange orders related to this order. */
    val exchangeOrders: Map<String, OrderDomain> = emptyMap(),
    /** Store credit kept from this order, if any. */
    val keptCredit: KeptStoreCredit? = null,
)
