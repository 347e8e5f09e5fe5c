/*
 * Builds a read-only totals snapshot for the payment dialog from an order's items and the catalog.
 * paymentSummary marks service products by id and normalizes attachments. It keeps top-level
 * non-service lines for the item count and discount, and sums service lines separately, so
 * itemsTotal can subtract them.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.itemCount
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.ui.screens.catalog.normalizeServiceAttachments
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.groupCheckoutPaymentSummaryLines

/**
 * Read-only snapshot of an order's totals.
 */
data class PaymentOrderSummary(
    val total: Int,
    val itemCount: Int,
    val serviceCount: Int,
    val discount: Double,
    val serviceTotal: Double = 0.0,
) {
    // Total without the services part.
    val itemsTotal: Double get() = total - serviceTotal
}

internal fun OrderDomain.paymentSummary(
    services: List<ProductDomain>,
): PaymentOrderSummary {
    // Only catalog products flagged isService are treated as services; other ids are ignored.
    val serviceItemIds = services.filter { it.isService }.map { it.id }.toSet()
    val displayItems = items.normalizeServiceAttachments(serviceItemIds)
    val topLevelItems = displayItems.filter { item ->
        item.attachedToItemId == null && item.productItemId !in serviceItemIds
    }
    val groupedLines = topLevelItems.groupCheckoutPaymentSummaryLines()
    // Each line is clamped at zero, so a surcharge never offsets a discount: reference 50 charged
    // 40 plus reference 20 charged 25 gives 10.
    val discountTotal = groupedLines.sumOf { line ->
        (line.referenceTotal - line.chargedTotal).coerceAtLeast(0.0)
    }
    // This sums the raw items, services and attachments included, not just the top-level lines.
    val totalAmount = items.sumOf { it.lineTotal() }
    val physicalItemsCount = topLevelItems.itemCount()
    val servicesItemsCount = displayItems.count { it.productItemId in serviceItemIds }
    val servicesTotal = displayItems
        .filter { it.productItemId in serviceItemIds }
        .sumOf { it.lineTotal() }

    return PaymentOrderSummary(
        total = totalAmount.toInt(),
        itemCount = physicalItemsCount,
        serviceCount = servicesItemsCount,
        discount = discountTotal,
        serviceTotal = servicesTotal,
    )
}

