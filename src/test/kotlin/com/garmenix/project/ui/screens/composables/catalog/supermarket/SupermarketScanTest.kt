/*
 * Checks barcode scanning and till lines. resolveBarcodeScan takes a raw code, the products, the
 * current order, a live-stock map and optional selling units per product id, and returns Added,
 * InsufficientStock or NotFound. computeTillLines turns the order into lines with a count, a cap
 * and a unit price in the product's default selling unit.
 */
package com.garmenix.project.ui.screens.composables.catalog.supermarket

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.ui.screens.composables.catalog.supermarket.utils.BarcodeScanOutcome
import com.garmenix.project.ui.screens.composables.catalog.supermarket.utils.computeTillLines
import com.garmenix.project.ui.screens.composables.catalog.supermarket.utils.resolveBarcodeScan
import kotlin.test.Test
import kotlin.test.assertEquals

class SupermarketScanTest {
    /**
     * With a stock of 2 and one milk already on the order, one more scan fills the stock.
     */
    private val milk = ProductDomain(id = "milk", name = "Milk", barcode = "600", currentStock = 2.0, sellingPrice = 60.0)
    private val soda = ProductDomain(id = "soda", name = "Soda", barcode = "700", currentStock = 30.0, sellingPrice = 50.0)
    /**
     * The crate is soda's default unit: 12 base units for 550.
     */
    private val crate = ProductSellingUnitDomain(
        id = "u1", businessId = "b", productId = "soda", unit = "crate", factor = 12.0, price = 550.0, isDefault = true,
    )
    private val units = mapOf("soda" to listOf(crate))

    @Test
    fun scanAddsOneMoreUntilStockRunsOut() {
        val order = OrderDomain(orderId = "o", items = listOf(OrderItemDomain(productItemId = "milk", quantity = 1.0)))

        // The padded code " 600 " still matches milk, and the line goes from 1 to 2, within the
        // stored stock of 2.
        assertEquals(BarcodeScanOutcome.Added(milk, 2.0), resolveBarcodeScan(" 600 ", listOf(milk), order, emptyMap()))
        // Live stock wins over the stored stock: nothing left means no add.
        assertEquals(
            BarcodeScanOutcome.InsufficientStock(milk, 2.0, 0.0),
            resolveBarcodeScan("600", listOf(milk), order, mapOf("milk" to 0.0)),
        )
        // An unknown code comes back inside NotFound unchanged.
        assertEquals(BarcodeScanOutcome.NotFound("999"), resolveBarcodeScan("999", listOf(milk), order, emptyMap()))
    }

    @Test
    fun scanAndTillCountInTheDefaultSellingUnit() {
        // 24 base units in crates of 12 are 2 crates; a scan makes 3.
        val order = OrderDomain(
            orderId = "o",
            items = listOf(OrderItemDomain(productItemId = "soda", quantity = 24.0, soldUnit = "crate")),
        )
        // The order's 24 base units are 24 / 12 = 2 crates, so one scan makes 3, and Added carries
        // the crate unit.
        assertEquals(
            BarcodeScanOutcome.Added(soda, 3.0, crate),
            resolveBarcodeScan("700", listOf(soda), order, emptyMap(), units),
        )
        // 30 left is 2.5 crates: the till caps the line at 2 + 2 whole crates.
        val line = computeTillLines(order, listOf(soda), emptyMap(), units).single()
        assertEquals(2.0, line.count)
        assertEquals(4.0, line.maxCount)
        // The unit price is the crate's 550, not soda's base price of 50.
        assertEquals(550.0, line.unitPrice)
    }
}
