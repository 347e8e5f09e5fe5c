/*
 * Checks that net profit subtracts only the part of each approved expense that falls inside the
 * reporting period. The expense list is first prorated by profitCostShares over 1 to 10 March 2026
 * in UTC, with "drawings" passed as the excluded category. The resulting shares then go with two
 * completed orders and a product list into buildProfitMetrics. The assertions expect the drawings
 * entry and the pending entry to add nothing, and only rent's ten-day share to count.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.profitCostShares
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

class AccountsProfitMetricsTest {
    /**
     * Each order holds one item of quantity 1 whose price and total price both equal revenue and
     * whose totalCost is cost, so every order adds its revenue and cost exactly once.
     */
    private fun order(id: String, productId: String, revenue: Double, cost: Double) = OrderDomain(
        orderId = id,
        businessId = "b1",
        status = OrderStatus.COMPLETED,
        totalAmount = revenue,
        items = listOf(OrderItemDomain(id = "$id-1", orderId = id, productItemId = productId, name = productId, quantity = 1.0, price = revenue, totalPrice = revenue, totalCost = cost)),
    )

    /**
     * Defaults give an approved, uncategorised expense; a null coverage end leaves the coverage
     * open from its start date, as the drawings and pending entries use.
     */
    private fun expense(id: String, amount: Float, from: LocalDate, to: LocalDate? = null, categoryId: String? = null, status: ExpenseApprovalStatus = ExpenseApprovalStatus.APPROVED) =
        ExpenseDomain(
            businessId = "b1", id = id, name = id, description = "", amount = amount, categoryId = categoryId,
            paymentMethod = PaymentMethod.CASH, createdBy = "u1", image = null,
            coverageStart = from, coverageEnd = to, approvalStatus = status,
        )

    @Test
    fun `net profit takes off only the part of each approved expense that falls in the period`() {
        val march1 = LocalDate(2026, 3, 1)
        val shares = listOf(
            // 3000 rent for the 30 days of March to the 30th: 100 a day, so 1000 in the first ten.
            expense("rent", 3000f, march1, LocalDate(2026, 3, 30)),
            expense("drawings", 500f, LocalDate(2026, 3, 5), categoryId = "drawings"),
            expense("pending", 900f, LocalDate(2026, 3, 5), status = ExpenseApprovalStatus.PENDING),
        ).profitCostShares(setOf("drawings"), march1, LocalDate(2026, 3, 10), TimeZone.UTC)

        val metrics = AccountsProfitMetricsCalculatorImpl().buildProfitMetrics(
            orders = listOf(order("o1", "shirt", 1000.0, 600.0), order("o2", "fitting", 500.0, 0.0)),
            expenses = shares,
            products = listOf(ProductDomain(id = "fitting", name = "Fitting", isService = true)),
        )
        // 1000 from the shirt plus 500 from the fitting.
        assertEquals(1500.0, metrics.totalRevenue)
        // 1500 revenue minus costs of 600 and 0 gives 900; the margin is 900 / 1500 = 60 percent.
        assertEquals(900.0, metrics.grossProfit)
        assertEquals(60.0, metrics.grossProfitMargin)
        // Only rent counts, at 10 days × 100 = 1000; a delta is used because the shares are
        // computed from Float amounts.
        assertEquals(1000.0, metrics.expenses, 0.001)
        // Gross profit 900 minus expenses 1000 gives −100.
        assertEquals(-100.0, metrics.netProfit, 0.001)
        // Only "fitting" is listed as a product, with isService true, so one service is counted.
        assertEquals(1, metrics.serviceCount)
        // 900 gross profit over the 2 orders gives 450.
        assertEquals(450.0, metrics.averageProfit)
    }
}
