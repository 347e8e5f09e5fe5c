/*
 * Builds a product insights report from fixed orders and products and checks each figure against
 * hand-worked numbers. Orders get their time from updatedAt through the order helper. The period
 * is a rolling 30 days ending 15 March 2026, so the March sales fall inside it and the 1 February
 * sale counts only for the previous period.
 */
package com.garmenix.project.ui.screens.productinsights

import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.ProductInsightsSource
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.screens.productinsights.utils.buildProductInsightsReport
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

class ProductInsightsReportTest {
    private val period = PeriodResolver.resolve(PeriodSelection.Rolling(30), today = LocalDate(2026, 3, 15))

    /**
     * Each order holds one line; totalPrice and totalCost are quantity × price and quantity ×
     * cost, so line profit is quantity × (price − cost).
     */
    private fun order(id: String, at: String, product: String, qty: Double, price: Double, cost: Double, status: OrderStatus = OrderStatus.COMPLETED) =
        OrderDomain(
            orderId = id, status = status, updatedAt = Instant.parse(at),
            items = listOf(OrderItemDomain(productItemId = product, name = product, quantity = qty, totalPrice = qty * price, totalCost = qty * cost)),
        )

    @Test
    fun `profit, margin, days of stock left, restock, slow movers and last period's winner come from completed sales`() {
        val source = ProductInsightsSource(
            orders = listOf(
                order("o1", "2026-03-10T12:00:00Z", "tea", 30.0, price = 50.0, cost = 40.0),
                order("o2", "2026-03-11T12:00:00Z", "rice", 2.0, price = 100.0, cost = 50.0),
                // Not completed, so salt stays unsold; last period's sales only count as previous.
                order("o3", "2026-03-12T12:00:00Z", "salt", 4.0, price = 10.0, cost = 5.0, status = OrderStatus.ACTIVE),
                order("o4", "2026-02-01T12:00:00Z", "rice", 5.0, price = 100.0, cost = 50.0),
            ),
            products = listOf(
                ProductDomain(id = "tea", name = "tea", buyingPrice = 40.0, currentStock = 3.0, reorderLevel = ""),
                ProductDomain(id = "rice", name = "rice", buyingPrice = 50.0, currentStock = 200.0, reorderLevel = "10"),
                ProductDomain(id = "salt", name = "salt", buyingPrice = 5.0, currentStock = 9.0),
                ProductDomain(id = "fix", name = "fix", isService = true),
            ),
        )

        val report = buildProductInsightsReport(source, period, TimeZone.UTC)

        val tea = report.sold.first { it.id == "tea" }
        // Tea's revenue is 30 × 50 = 1500 and its cost is 30 × 40 = 1200, giving a profit of 300
        // and a margin of 300 / 1500 = 20 %. Selling 30 over the 30-day period is 1 a day, so 3 in
        // stock lasts 3 days.
        assertEquals(listOf(300.0, 20.0, 3.0), listOf(tea.profit, tea.margin, tea.daysLeft))
        // Tea outsells rice in the period; rice, sold only on 1 February, is last period's winner.
        assertEquals("tea" to "rice", report.bestSeller?.id to report.previousBestSellerName)
        // Tea is at or under the default reorder level of 5; rice has 3000 days of stock and salt no sales.
        assertEquals(listOf("tea"), report.restock.map { it.id })
        // Slow movers are rice and salt only; the service product fix is left out even though it
        // has no sales.
        assertEquals(listOf("rice", "salt"), report.slow.map { it.id })
        // Tea's 20 % margin is low; rice's is (200 − 100) / 200 = 50 %.
        assertEquals(listOf("tea"), report.lowMargins.map { it.id })
        // 1700 is tea's 1500 plus rice's 200; salt's ACTIVE order and the February sale add
        // nothing. The previous period sold one product, rice.
        assertEquals(1700.0 to 1, report.totalRevenue to report.previousProductsSold)
    }
}
