/*
 * Loads a business's orders from the local repositories and turns them into display lists, today's
 * lists, counts and sales totals. Most paths fetch orders, then hydrate them by joining items and
 * payments on orderId and attaching return summaries. Sales totals pass orders through
 * netOfRefunds before summing each order's totalAmount converted to Int. List queries forward a
 * repository error as DataResult.Error, while counts and totals fall back to zero.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.OrderReturnSummaryBuilder
import com.garmenix.project.domain.utils.netOfRefunds
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class OrderQueryUseCaseImpl(
    private val orderLocal: OrderLocalRepository,
    private val paymentLocal: PaymentLocalRepository,
    private val orderReturnLocal: OrderReturnLocalRepository,
    private val instantManagerUseCase: InstantManagerUseCase
) : OrderQueryUseCase {

    override suspend fun getOrdersForBusiness(
        businessId: String,
        historyStartDate: LocalDate?,
        sortOption: OrderSortOption
    ): DataResult<OrderQueryResult> =
        when (val result = orderLocal.getOrdersByBusinessId(businessId)) {
            is DataResult.Success ->
                DataResult.Success(buildResult(result.data, businessId, historyStartDate, sortOption))
            is DataResult.Error -> DataResult.Error(result.message)
        }

    /**
     * Orders are narrowed to the business before hydrating, and sort is called without an option,
     * so the default declared on OrderQueryUseCase applies.
     */
    override suspend fun getOrdersForUser(
        userId: String,
        businessId: String
    ): DataResult<List<OrderDomain>> =
        when (val result = orderLocal.getOrdersByUserId(userId)) {
            is DataResult.Success ->
                DataResult.Success(sort(hydrate(result.data.filter { it.businessId == businessId }, businessId)))
            is DataResult.Error -> DataResult.Error(result.message)
        }

    /**
     * Only return summaries are attached here, not items or payments, and the current-month
     * selection is left to instantManagerUseCase after refunds are netted out.
     */
    override suspend fun getMonthlySales(businessId: String): Int {
        var total = 0
        when (val result = orderLocal.getOrdersByBusinessId(businessId)) {
            is DataResult.Success -> {
                val orders = OrderReturnSummaryBuilder.attach(result.data, returnsFor(businessId))
                instantManagerUseCase
                    .getThisMonthsTotalSales(orders.netOfRefunds())
                    .forEach { total += it.totalAmount.toInt() }
            }
            is DataResult.Error -> Unit
        }
        return total
    }

    override suspend fun getAllTimeSales(businessId: String): Int =
        when (val result = orderLocal.getOrdersByBusinessId(businessId)) {
            is DataResult.Success -> {
                val orders = OrderReturnSummaryBuilder.attach(result.data, returnsFor(businessId))
                var total = 0
                orders.netOfRefunds().forEach { total += it.totalAmount.toInt() }
                total
            }
            is DataResult.Error -> 0
        }

    /**
     * Works on unhydrated orders and counts by updatedAt alone, so an order that was never updated
     * is not counted even if it was created today.
     */
    override suspend fun getTodayOrdersCount(businessId: String): Int =
        when (val result = orderLocal.getOrdersByBusinessId(businessId)) {
            is DataResult.Success ->
                result.data.count { it.updatedAt?.let(instantManagerUseCase::isToday) == true }
            is DataResult.Error -> 0
        }

    /**
     * Date sorts fall back to createdAt when updatedAt is null; orders with neither sort first
     * ascending and last descending. Value is the sum of quantity times price, so items 2×5 and
     * 1×3 rank as 13.
     */
    override fun sort(
        orders: List<OrderDomain>,
        sortOption: OrderSortOption
    ): List<OrderDomain> =
        when (sortOption) {
            OrderSortOption.LATEST_FIRST ->
                orders.sortedByDescending { it.updatedAt ?: it.createdAt }
            OrderSortOption.OLDEST_FIRST ->
                orders.sortedBy { it.updatedAt ?: it.createdAt }
            OrderSortOption.HIGHEST_VALUE ->
                orders.sortedByDescending { order -> order.items.sumOf { it.quantity * it.price } }
            OrderSortOption.LOWEST_VALUE ->
                orders.sortedBy { order -> order.items.sumOf { it.quantity * it.price } }
        }

    private suspend fun buildResult(
        rawOrders: List<OrderDomain>,
        businessId: String,
        historyStartDate: LocalDate?,
        sortOption: OrderSortOption
    ): OrderQueryResult {
        // Totals and today lists use every hydrated order; only the display list is narrowed by
        // the history cutoff and then sorted.
        val allOrders = hydrate(rawOrders, businessId)
        val display = sort(applyHistoryFilter(allOrders, historyStartDate), sortOption)

        // Uses the same netting and month selection as getMonthlySales, but over fully hydrated
        // orders.
        val thisMonth = instantManagerUseCase
            .getThisMonthsTotalSales(allOrders.netOfRefunds())
            .sumOf { it.totalAmount.toInt() }

        // A subset of todayAll: same updatedAt test plus COMPLETED status.
        val todayCompleted = allOrders.filter {
            it.status == OrderStatus.COMPLETED &&
                it.updatedAt?.let(instantManagerUseCase::isToday) == true
        }
        val todayAll = allOrders.filter {
            it.updatedAt?.let(instantManagerUseCase::isToday) == true
        }

        return OrderQueryResult(
            allOrders,
            display,
            todayAll,
            todayCompleted,
            thisMonth
        )
    }

    private fun applyHistoryFilter(
        orders: List<OrderDomain>,
        cutoff: LocalDate?
    ): List<OrderDomain> {
        // A null cutoff means no history limit, so the list is returned as is.
        if (cutoff == null) return orders
        // Creation instants are compared as calendar dates in the device's zone, so the cutoff is
        // inclusive: an order created on the cutoff day itself is kept.
        val tz = TimeZone.currentSystemDefault()
        // Orders without a creation date are always kept.
        return orders.filter { order ->
            val date = order.createdAt?.toLocalDateTime(tz)?.date ?: return@filter true
            date >= cutoff
        }
    }

    private suspend fun hydrate(
        orders: List<OrderDomain>,
        businessId: String
    ): List<OrderDomain> {
        // Skips the three repository reads when there is nothing to join.
        if (orders.isEmpty()) return orders

        // A failed read becomes an empty map, so orders are still returned, just without items or
        // payments, instead of failing the whole query.
        val items = when (val result = orderLocal.getOrderItemsByBusinessId(businessId)) {
            is DataResult.Success -> result.data.groupBy { it.orderId }
            is DataResult.Error -> emptyMap()
        }

        val payments = when (val result = paymentLocal.getPaymentsByBusinessId(businessId)) {
            is DataResult.Success -> result.data.groupBy { it.orderId }
            is DataResult.Error -> emptyMap()
        }

        // Orders with no matching rows get empty lists rather than keeping whatever items or
        // payments they carried.
        val hydrated = orders.map { order ->
            order.copy(
                items = items[order.orderId].orEmpty(),
                payment = payments[order.orderId].orEmpty()
            )
        }

        return OrderReturnSummaryBuilder.attach(hydrated, returnsFor(businessId))
    }

    /**
     * Any non-success result is treated as having no returns, so return summaries are silently
     * left out on error.
     */
    private suspend fun returnsFor(businessId: String): List<OrderReturnDomain> =
        (orderReturnLocal.getReturnsByBusinessId(businessId) as? DataResult.Success)?.data.orEmpty()
}
