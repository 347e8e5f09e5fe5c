package com.garmenix.project.ui.screens.composables.order.utils

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.toInvoiceNumber
import com.garmenix.project.domain.utils.toOrderCode

/**
 * Placed-orders search: one box that finds by any identifier = invoice/order
 * number, customer name, line-item name or the exact total.
 */
fun OrderDomain.matchesSearch(query: String): Boolean {
    val q = query.trim().lowercase()
    // A blank query matches every order.
    if (q.isEmpty()) return true

    // Exact money match, with or without ",".
    val numeric = q.replace(",", "").toDoubleOrNull()
    // Exact Double equality: "1,250" matches a total of 1250.0 and "12.5" matches 12.50, but
    // "12.499" does not.
    if (numeric != null && numeric == totalAmount) return true

    val haystack = buildList {
        add(orderId.toOrderCode())
        orderId.toInvoiceNumber()?.let(::add)
        customerName?.let(::add)
        items.forEach { add(it.name) }
    }
    // Case-insensitive substring match, so a partial name or code also hits.
    return haystack.any { it.lowercase().contains(q) }
}

/** User-facing empty-state copy that names the window we searched. */
fun orderSearchEmptyMessage(query: String, historyWindowDays: Int?): String {
    // null means no history limit.
    val window = when (historyWindowDays) {
        null -> "your orders"
        1 -> "today's orders"
        else -> "the last $historyWindowDays days"
    }
    return "Nothing matches \"${query.trim()}\" in $window. Try the invoice number, customer or item name."
}
