package com.garmenix.project.domain.services

import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain

/**
 * A request to begin a customer-linked sale, carrying the customer and the regular-order lines that
 * prefill the cart.
 *
 * [regularOrderId] links a regular order; [orderId] links an existing order.
 */
data class CustomerOrderStart(
    val customerId: String,
    val items: List<RegularOrderItemDomain>,
    val regularOrderId: String? = null,
    val orderId: String? = null,
)
