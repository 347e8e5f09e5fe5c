package com.garmenix.project.ui.screens.composables.order.returns.utils

import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.toOrderCode

/** An order's display number: its short code, not the raw id. */
fun orderNumber(orderId: String): String =
    "#${orderId.toOrderCode()}"

/**
 * Names what was returned in an exchange, and the order it came from.
 */
fun exchangeSourceText(orderReturn: OrderReturnDomain): String {
    // Return lines are summarised without a unit.
    val summary = orderReturn.lines.map { Triple(it.name, it.quantity, null) }
    return "Swapped from ${itemSummary(summary)} on order ${orderNumber(orderReturn.orderId)}"
}

/**
 * What came in place of the returned items. [exchangeOrder] is the swap order itself, when
 * it is loaded; failing that, only the fact that one exists.
 */
fun exchangedForText(orderReturn: OrderReturnDomain, exchangeOrder: OrderDomain?): String {
    // With no exchange order id there is no number to cite, so the generic phrase returns early.
    val target = orderReturn.exchangeOrderId?.let(::orderNumber)
        ?: return "Swapped for a different item"

    // An empty item list is treated like an unloaded order, which also keeps itemSummary from
    // getting an empty list.
    val summary = exchangeOrder?.items?.takeIf { it.isNotEmpty() }
        ?.map { Triple(it.name, it.quantity, it.unit) }

    return if (summary != null) "Swapped for ${itemSummary(summary)} on order $target"
    else "Swapped for a different item on order $target"
}

private fun itemSummary(items: List<Triple<String, Double, String?>>): String {
    // Precondition: items is not empty, since first() throws on an empty list.
    val (name, quantity, unit) = items.first()

    // A single item with no unit shows by name alone. Otherwise quantity and unit come first, e.g.
    // "<quantity with unit> × Rice".
    val hasUnit = quantity > 1 || ProductUnits.normalize(unit).isNotEmpty()
    val first = if (hasUnit) "${ProductUnits.quantityWithUnit(quantity, unit)} × ${name.toTitleCase()}"
    else name.toTitleCase()

    // Only the first item is named, e.g. three items read "<first> and 2 more".
    return if (items.size > 1) "$first and ${items.size - 1} more" else first
}
