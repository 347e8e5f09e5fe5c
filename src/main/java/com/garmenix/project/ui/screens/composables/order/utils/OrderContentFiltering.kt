/*
 * Narrows, counts and labels order lists for the order screens, and stores view types by name. The
 * filter narrows by search text or else by date mode, then by status. The stats and label
 * functions take the same list or date-mode inputs as the filter. Instants are turned into
 * calendar dates in the system time zone, and a missing selected date falls back to today from
 * OraClock.
 */
package com.garmenix.project.ui.screens.composables.order.utils

import com.garmenix.project.domain.models.DateFilterMode
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.OrderStatusFilter
import com.garmenix.project.domain.models.supabase.ViewType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.order.weekRangeLabel
import com.garmenix.project.ui.utils.formatPeriodRange

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Storage form of a view type: by name, not enum ordinal. */
fun ViewType.toStorageString(): String = when (this) {
    ViewType.GRID -> "GRID"
    ViewType.LIST -> "LIST"
    ViewType.TABLE -> "TABLE"
}

/**
 * Any unknown string, including an empty one, falls back to GRID, so a stored value that doesn't
 * match never throws.
 */
fun String.toViewType(): ViewType = when (this) {
    "LIST" -> ViewType.LIST
    "TABLE" -> ViewType.TABLE
    else -> ViewType.GRID
}

// Current date in the system time zone, read from OraClock.
private fun today(): LocalDate = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

/**
 * A null order list stays null through every branch rather than becoming empty.
 */
fun filterOrdersByDateAndStatus(
    orders: List<OrderDomain>?,
    dateFilterMode: DateFilterMode,
    selectedDate: LocalDate?,
    customStartDate: LocalDate?,
    customEndDate: LocalDate?,
    activeFilter: OrderStatusFilter,
    searchQuery: String = ""
): List<OrderDomain>? {
    // Search bypasses the date filter so any order is findable;
    // the status filter still applies on top.
    val dateFiltered = if (searchQuery.isNotBlank()) {
        orders?.filter { it.matchesSearch(searchQuery) }
    } else {
        filterOrdersByDate(orders, dateFilterMode, selectedDate, customStartDate, customEndDate)
    }

    // A filter whose status is null means no status narrowing, so the date-filtered list is
    // returned as is.
    return if (activeFilter.status == null) {
        dateFiltered
    } else {
        dateFiltered?.filter { order -> order.status == activeFilter.status }
    }
}

private fun filterOrdersByDate(
    orders: List<OrderDomain>?,
    dateFilterMode: DateFilterMode,
    selectedDate: LocalDate?,
    customStartDate: LocalDate?,
    customEndDate: LocalDate?
): List<OrderDomain>? {
    return when (dateFilterMode) {
        DateFilterMode.THIS_WEEK -> {
            // Filter by updatedAt, not createdAt.
            val dateToUse = selectedDate ?: today()
            orders?.filter { order ->
                // Compare LocalDate not epoch millis — avoids timezone confusion.
                order.updatedAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date == dateToUse
            }
        }
        DateFilterMode.THIS_MONTH -> {
            val dateToUse = selectedDate ?: today()
            orders?.filter { order ->
                val orderDate = order.createdAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date
                // Orders without createdAt are dropped. Year and month are both compared, so a
                // selected day in March keeps every order created in March of that same year.
                orderDate != null && orderDate.year == dateToUse.year && orderDate.month == dateToUse.month
            }
        }
        DateFilterMode.CUSTOM -> {
            // If either custom bound is missing, no date filtering happens and the whole list
            // passes through.
            if (customStartDate != null && customEndDate != null) {
                orders?.filter { order ->
                    order.createdAt?.let { createdAt ->
                        val orderDate = createdAt.toLocalDateTime(TimeZone.currentSystemDefault()).date
                        // Both bounds are inclusive. If the start is after the end, the range is
                        // empty and no order matches.
                        orderDate in customStartDate..customEndDate
                    } ?: false
                }
            } else {
                orders
            }
        }
    }
}

/**
 * A null list yields an empty map, not zero counts, so callers reading a key get null. The
 * in_progress count is for DRAFT status.
 */
fun computeOrderStats(orders: List<OrderDomain>?): Map<String, Int> {
    return orders?.let { orderList ->
        mapOf(
            "all" to orderList.size,
            "active" to orderList.count { it.status == OrderStatus.ACTIVE },
            "in_progress" to orderList.count { it.status == OrderStatus.DRAFT },
            "completed" to orderList.count { it.status == OrderStatus.COMPLETED }
        )
    } ?: mapOf()
}

fun currentOrderDateLabel(
    dateFilterMode: DateFilterMode,
    selectedDate: LocalDate?,
    customStartDate: LocalDate?,
    customEndDate: LocalDate?
): String {
    return when (dateFilterMode) {
        DateFilterMode.THIS_WEEK -> {
            // Uses the shared weekRangeLabel().
            weekRangeLabel(selectedDate ?: today())
        }
        DateFilterMode.THIS_MONTH -> {
            val dateToUse = selectedDate ?: today()
            "${dateToUse.month.name.lowercase().replaceFirstChar { it.uppercase() }} ${dateToUse.year}"
        }
        DateFilterMode.CUSTOM -> {
            // This is the same condition under which the filter passes every order through, so the
            // caption then reads Custom Range.
            if (customStartDate != null && customEndDate != null) {
                // Uses the shared formatPeriodRange().
                formatPeriodRange(customStartDate, customEndDate, today())
            } else {
                "Custom Range"
            }
        }
    }
}
