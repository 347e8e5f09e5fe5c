package com.garmenix.project.ui.screens.composables.dialogs.payment.utils

import com.garmenix.project.domain.models.supabase.OrderItemDomain

/**
 * Checked in priority order: product, inventory, row id, then a value-based fallback. Items
 * sharing a key merge into one display line.
 */
fun OrderItemDomain.checkoutDisplayLineKey(): String {
    return when {
        productItemId.isNotBlank() ->
            "product:$productItemId:${variantId ?: "base"}${soldUnit?.let { "@$it" } ?: ""}"
        !inventoryId.isNullOrBlank() ->
            "inventory:$inventoryId"
        id.isNotBlank() ->
            "id:$id"
        else ->
            "fallback:$name:$price:$costPrice:$totalPrice"
    }
}

fun List<OrderItemDomain>.groupCheckoutPaymentLines(): List<CheckoutPaymentLineGroup> {
    // groupBy keeps groups in the order their first item appears.
    return groupBy { item -> item.checkoutDisplayLineKey() }
        .map { (key, items) -> CheckoutPaymentLineGroup(key = key, items = items) }
}

/**
 * Summary grouping: like [checkoutDisplayLineKey], but product and inventory lines
 * are also split by discount bucket, so a regular line and a discounted line for
 * the same product each get their own row.
 */
fun List<OrderItemDomain>.groupCheckoutPaymentSummaryLines(): List<CheckoutPaymentLineGroup> {
    return groupBy { item ->
        when {
            item.productItemId.isNotBlank() ->
                "product:${item.productItemId}:${item.variantId ?: "base"}${item.soldUnit?.let { "@$it" } ?: ""}:${item.discountBucketId ?: "regular"}"
            !item.inventoryId.isNullOrBlank() ->
                "inventory:${item.inventoryId}:${item.discountBucketId ?: "regular"}"
            // Id and fallback keys are not split by discount bucket, matching the display keys.
            item.id.isNotBlank() ->
                "id:${item.id}"
            else ->
                "fallback:${item.name}:${item.price}:${item.costPrice}:${item.totalPrice}"
        }
    }.map { (key, items) -> CheckoutPaymentLineGroup(key = key, items = items) }
}
