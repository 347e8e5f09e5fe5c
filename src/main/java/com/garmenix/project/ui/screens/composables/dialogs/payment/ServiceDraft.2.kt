package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.common.utils.toPlainAmount
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

/**
 * Sorted identity keys (service, sorted targets, unit price, trimmed details) of the lines that
 * are not removed.
 */
internal fun keyOf(lines: List<ServiceDraftLine>): List<String> =
    lines.filterNot { it.removed }
        .map { "${it.service.id}|${it.targetItemIds.sorted()}|${it.unitPrice}|${it.details.trim()}" }
        .sorted()

/**
 * A selling price of zero or less gives an empty string, not "0", so the price field starts blank.
 * A positive price is shown through toPlainAmount.
 */
internal fun ProductDomain.startingPriceText(): String =
    sellingPrice.takeIf { price -> price > 0.0 }?.toPlainAmount().orEmpty()

/**
 * Replaces every draft whose service id is [serviceId] with the result of [change]; other lines
 * are kept as they are.
 */
internal fun List<ServiceDraftLine>.update(
    serviceId: String,
    change: (ServiceDraftLine) -> ServiceDraftLine
): List<ServiceDraftLine> =
    map { if (it.service.id == serviceId) change(it) else it }
