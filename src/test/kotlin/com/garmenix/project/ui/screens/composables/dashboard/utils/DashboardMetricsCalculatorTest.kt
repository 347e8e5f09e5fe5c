/*
 * Checks calculateDashboardMetrics and percentChange. The order helper builds single-item orders
 * whose revenue and cost sit on the item, dated daysAgo days before one clock reading. The expense
 * helper builds cash expenses dated now, approved unless told otherwise.
 */
package com.garmenix.project.ui.screens.composables.dashboard.utils

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.time.OraClock
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.days

class DashboardMetricsCalculatorTest {
    /**
     * A single reading of now makes yesterday's order exactly one day older than today's.
     */
    private val now = OraClock.now()

    private fun order(id: String, revenue: Double, cost: Double, status: OrderStatus = OrderStatus.COMPLETED, daysAgo: Int = 0) =
        OrderDomain(
            orderId = id,
            businessId = "b1",
            status = status,
            totalAmount = revenue,
            updatedAt = now - daysAgo.days,
            items = listOf(OrderItemDomain(id = "$id-1", orderId = id, productItemId = "p-$id", name = "Item $id", quantity = 1.0, price = revenue, totalPrice = revenue, totalCost = cost)),
        )

    private fun expense(id: String, amount: Float, categoryId: String? = null, status: ExpenseApprovalStatus = ExpenseApprovalStatus.APPROVED) =
        ExpenseDomain(
            businessId = "b1", id = id, name = id, description = "", amount = amount, categoryId = categoryId,
            paymentMethod = PaymentMethod.CASH, createdBy = "u1", image = null, expenseDate = now, approvalStatus = status,
        )

    @Test
    fun `today's profit is sales less cost of goods less approved, profit-bearing expenses`() {
        val today = listOf(order("a", 1000.0, 400.0), order("b", 500.0, 0.0), order("c", 900.0, 100.0, OrderStatus.ACTIVE))
        val metrics = calculateDashboardMetrics(
            ordersList = today + order("y", 800.0, 300.0, daysAgo = 1),
            todayCompletedOrders = today,
            expenseItems = listOf(expense("rent", 200f), expense("owner drawings", 1000f, categoryId = "drawings"), expense("pending", 50f, status = ExpenseApprovalStatus.PENDING)),
            nonProfitCategoryIds = setOf("drawings"),
        )
        // Only the completed a and b count: 1000 + 500 = 1500, over 2 orders. The ACTIVE order c
        // is left out.
        assertEquals(1500.0, metrics.totalSales)
        assertEquals(2, metrics.totalOrderCount)
        // Only rent counts: drawings is in a non-profit category, and the 50 expense is still
        // pending.
        assertEquals(200.0, metrics.totalExpenses)
        // 1500 in sales, minus 400 + 0 in cost of goods, minus 200 in rent, gives 900.
        assertEquals(900.0, metrics.totalProfit)
        assertTrue(metrics.hasCostData)
        // Yesterday's 800 in sales against today's 1500 gives +87.5%.
        assertEquals(87.5f, metrics.salesTrend)
    }

    @Test
    fun `a change from or to zero has no percentage`() {
        // The first argument is the new value and the second the old one, as (50 − 100) / 100 =
        // −50% below shows. An old value of 0 gives null.
        assertNull(percentChange(100.0, 0.0))
        // A new value of 0 also gives null rather than −100%.
        assertNull(percentChange(0.0, 100.0))
        assertEquals(-50f, percentChange(50.0, 100.0))
    }
}
