/*
 * Builds a stock tracker report from a fixed catalogue, three product updates and two adjustment
 * requests. It then checks write-off totals, how an update pairs with an approved request, pending
 * requests, restocks and the running-low list. All updates share one timestamp, noon, and the
 * assertions rely on noon falling inside the 30-day rolling period. That period is resolved
 * against a fixed today in UTC.
 */
package com.garmenix.project.ui.screens.stocktracker

import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.StockTrackerSource
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeKind
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus
import com.garmenix.project.ui.screens.stocktracker.utils.buildStockTrackerReport
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

class StockTrackerReportTest {
    private val zone = TimeZone.UTC
    private val noon = Instant.parse("2026-03-10T12:00:00Z")
    /**
     * Resolved against a fixed today, so the period does not move with the real clock.
     */
    private val period = PeriodResolver.resolve(PeriodSelection.Rolling(30), today = LocalDate(2026, 3, 15))

    /**
     * Every update is made by the same cashier at noon, and its name is its product id.
     */
    private fun update(id: String, product: String, type: UpdateType, change: Double, reason: String? = null, unitCost: Double? = null) =
        ProductUpdateDomain(
            id = id, productId = product, userId = "cashier", name = product, quantityChange = change,
            updateTime = noon, updateType = type, reason = reason, unitCost = unitCost,
        )

    @Test
    fun `write-offs are costed, corrections pair with their approval and low stock uses the reorder level`() {
        // Low-stock inputs: tea has stock 3 and a blank level (so a default of 5), which makes it
        // low. Rice has 30 against 40, also low. Salt has 9 against 4 and is not low. The service
        // has stock 0 but is excluded. Request r1 matches update u1 on item and delta (-3) and was
        // approved two minutes later. Request r2 has no approver or status.
        val source = StockTrackerSource(
            products = listOf(
                ProductDomain(id = "tea", name = "Tea", buyingPrice = 2.0, currentStock = 3.0, reorderLevel = ""),
                ProductDomain(id = "rice", name = "Rice", buyingPrice = 10.0, currentStock = 30.0, reorderLevel = "40"),
                ProductDomain(id = "salt", name = "Salt", currentStock = 9.0, reorderLevel = "4"),
                ProductDomain(id = "fix", name = "Fix", currentStock = 0.0, isService = true),
            ),
            updates = listOf(
                update("u1", "tea", UpdateType.QUANTITY_UPDATED, -3.0, reason = "damaged"),
                update("u2", "rice", UpdateType.QUANTITY_UPDATED, -1.0, reason = "Expired", unitCost = 12.0),
                update("u3", "rice", UpdateType.QUANTITY_ADDED, 20.0),
            ),
            requests = listOf(
                StockAdjustmentRequestDomain(
                    id = "r1", itemId = "tea", requestedBy = "cashier", approvedBy = "owner", deltaQuantity = -3.0,
                    status = StockAdjustmentStatus.APPROVED, approvedAt = noon.plus(2.minutes),
                ),
                StockAdjustmentRequestDomain(id = "r2", itemId = "salt", itemName = "Salt", deltaQuantity = -2.0, requestedAt = noon),
            ),
        )

        val report = buildStockTrackerReport(source, period, zone)

        // Tea at the catalogue buying price (3 x 2), rice at the update's recorded unit cost (1 x 12).
        assertEquals(18.0, report.writeOff.value)
        // The units are 3 + 1 from the two negative quantity updates; the +20 addition is not
        // counted as a write-off.
        assertEquals(4.0, report.writeOff.units)
        // Reasons come out capitalised and in update order, so "damaged" is reported as Damaged.
        assertEquals(listOf("Damaged" to 3.0, "Expired" to 1.0), report.writeOff.byReason)
        val tea = report.all.first { it.id == "u1" }
        // The pairing with the approved request r1 gives tea's write-off its status and its
        // decider.
        assertEquals(StockChangeStatus.APPROVED, tea.status)
        assertEquals("owner", tea.decidedById)
        // Only r2 is pending, and its entry id is the request id with a "request-" prefix.
        assertEquals(listOf("request-r2"), report.pending.map { it.id })
        // Only the QUANTITY_ADDED update, +20 rice, counts as a restock.
        assertEquals(1, report.restocks.size)
        assertEquals(StockChangeKind.RESTOCK, report.restocks.single().kind)
        // A blank reorder level counts as 5; services never run low.
        assertEquals(listOf("tea", "rice"), report.runningLow.map { it.id })
    }
}
