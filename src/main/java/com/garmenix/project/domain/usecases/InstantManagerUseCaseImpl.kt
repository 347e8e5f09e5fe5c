/*
 * Compares dates in the device's current system time zone against OraClock's current instant, so
 * day and month boundaries follow local time.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.time.OraClock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

class InstantManagerUseCaseImpl : InstantManagerUseCase {
    override fun isToday(instant: Instant): Boolean {
        // The instant is rebuilt from epoch milliseconds, which drops sub-millisecond precision.
        val today = Instant.fromEpochMilliseconds(OraClock.now().toEpochMilliseconds())
        val instantDate = instant.toLocalDateTime(TimeZone.currentSystemDefault()).date
        val todayDate = today.toLocalDateTime(TimeZone.currentSystemDefault()).date
        return instantDate == todayDate
    }

    override fun getThisMonthsTotalSales(orders: List<OrderDomain>): List<OrderDomain> {
        val now = Instant.fromEpochMilliseconds(OraClock.now().toEpochMilliseconds())
        val todayDate = now.toLocalDateTime(TimeZone.currentSystemDefault()).date
        // Keeps orders whose updatedAt falls in the same year and month as today. Orders with a
        // null updatedAt are dropped, and so is the same month of last year.
        return orders.filter { order ->
            val saleDate = order.updatedAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date
            saleDate != null && saleDate.year == todayDate.year && saleDate.month == todayDate.month
        }
    }
}
