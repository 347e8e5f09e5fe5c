package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

import kotlinx.datetime.LocalDate

interface OrderQueryUseCase {
    /**
     * Orders are narrowed by both a user id and a business id.
     */
    suspend fun getOrdersForUser(userId: String, businessId: String): DataResult<List<OrderDomain>>

    // Loads all order lists and this month's sales for a business as one result.
    suspend fun getOrdersForBusiness(
        businessId: String,
        historyStartDate: LocalDate?,
        sortOption: OrderSortOption = OrderSortOption.LATEST_FIRST,
    ): DataResult<OrderQueryResult>

    /**
     * These totals return a bare Int, not DataResult, so the type carries no failure case.
     */
    suspend fun getMonthlySales(businessId: String): Int

    suspend fun getAllTimeSales(businessId: String): Int

    suspend fun getTodayOrdersCount(businessId: String): Int

    // Sorts the given orders by the chosen option.
    fun sort(
        orders: List<OrderDomain>,
        sortOption: OrderSortOption = OrderSortOption.LATEST_FIRST,
    ): List<OrderDomain>
}
