/*
 * Date helpers that check whether an instant falls today and filter orders to the current month.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.OrderDomain
import kotlin.time.Instant

interface InstantManagerUseCase {
    fun isToday(instant: Instant): Boolean
    fun getThisMonthsTotalSales(orders: List<OrderDomain>): List<OrderDomain>
}
