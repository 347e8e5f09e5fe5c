/*
 * Turns a list of orders into chart bars: seven for the current Sunday-to-Saturday week and twelve
 * for the current calendar year. Each bar counts COMPLETED and ACTIVE orders, and all instants are
 * read as dates in the system default time zone, with "today" taken from OraClock.
 */
package com.garmenix.project.ui.screens.composables.dashboard.utils

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.dashboard.OrderBarGroup
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * For example, a Wednesday (ordinal 2) steps back two days to the Monday of the same week.
 */
fun LocalDate.atStartOfWeek(): LocalDate {
    // DayOfWeek ordinals start at MONDAY = 0
    val daysSinceMonday = dayOfWeek.ordinal
    return this.minus(DatePeriod(days = daysSinceMonday))
}

/**
 * Builds 7 bars (Sun–Sat) for the current week, using updatedAt (falling back to createdAt).
 */
fun buildWeeklyGroups(orders: List<OrderDomain>): List<OrderBarGroup> {
    val today = OraClock
        .now()
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .date

    // The week runs Sunday to Saturday; SUNDAY has ordinal 6, so (ordinal + 1) % 7 is days since Sunday.
    val weekStart = today.minus(DatePeriod(days = (today.dayOfWeek.ordinal + 1) % 7))

    // Orders with neither timestamp are dropped. The check sets only a lower bound, so any date on
    // or after weekStart is kept.
    val thisWeek = orders.filter {
        val date = (it.updatedAt ?: it.createdAt)
            ?.toLocalDateTime(TimeZone.currentSystemDefault())
            ?.date
        date != null && date >= weekStart
    }

    val labels = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    // These must match the DayOfWeek enum names exactly and stay in the same order as labels,
    // since index i pairs them.
    val dayEnumNames = listOf(
        "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
        "THURSDAY", "FRIDAY", "SATURDAY"
    )

    return labels.mapIndexed { i, label ->
        val dayEnum = dayEnumNames[i]

        // Each order is bucketed by the same timestamp the week filter used, so it lands in
        // exactly one day.
        val ordersForDay = thisWeek.filter {
            (it.updatedAt ?: it.createdAt)
                ?.toLocalDateTime(TimeZone.currentSystemDefault())
                ?.dayOfWeek
                ?.name == dayEnum
        }

        // Orders with any other status fall into no count.
        OrderBarGroup(
            label = label,
            completed = ordersForDay.count { it.status == OrderStatus.COMPLETED },
            active = ordersForDay.count { it.status == OrderStatus.ACTIVE }
        )
    }
}

/**
 * Builds 12 bars (Jan–Dec) for the current year, using createdAt.
 */
fun buildMonthlyGroups(orders: List<OrderDomain>): List<OrderBarGroup> {
    val today = OraClock
        .now()
        .toLocalDateTime(TimeZone.currentSystemDefault())

    // Unlike the weekly view, only createdAt is used, and an order without it is dropped.
    val thisYear = orders.filter {
        it.createdAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.year == today.year
    }

    val labels = listOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    )

    // These must match the Month enum names and stay in step with labels by index.
    val monthEnumNames = listOf(
        "JANUARY", "FEBRUARY", "MARCH", "APRIL",
        "MAY", "JUNE", "JULY", "AUGUST",
        "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"
    )

    return labels.mapIndexed { i, label ->

        val monthEnum = monthEnumNames[i]

        val ordersForMonth = thisYear.filter {
            it.createdAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.month?.name == monthEnum
        }

        OrderBarGroup(
            label = label,
            completed = ordersForMonth.count { it.status == OrderStatus.COMPLETED },
            active = ordersForMonth.count { it.status == OrderStatus.ACTIVE }
        )
    }
}
