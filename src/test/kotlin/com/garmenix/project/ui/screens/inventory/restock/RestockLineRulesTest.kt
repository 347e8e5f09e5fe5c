/*
 * Checks how a product becomes a restock line: the suggested order quantity, how that quantity is
 * rounded to a default selling unit, and how switching units keeps the amount in base units. Each
 * case builds a ProductDomain, calls toRestockLine with or without selling units, and reads
 * orderQty, baseOrderQty and orderUnitId.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RestockLineRulesTest {
    /**
     * Builds a selling unit for product p1 whose id doubles as its unit name; factor is how many
     * base units one of it holds, as the pack cases below show.
     */
    private fun unit(id: String, factor: Double, isDefault: Boolean = false) =
        ProductSellingUnitDomain(id = id, businessId = "b1", productId = "p1", unit = id, factor = factor, price = 0.0, isDefault = isDefault)

    @Test
    fun `the suggested order fills the gap to the reorder level and is never below one`() {
        // Stock 6.8 against a reorder level of 10 leaves a gap of 10 - 6.8 = 3.2, which is
        // suggested as is in base units.
        val low = ProductDomain(id = "p1", name = "Tea", currentStock = 6.8, reorderLevel = "10").toRestockLine()
        assertEquals(3.2, low.orderQty)
        assertEquals(3.2, low.baseOrderQty)
        // Stock 12 is above the level of 10, so the negative gap is lifted to the floor of one.
        assertEquals(1.0, ProductDomain(id = "p2", currentStock = 12.0, reorderLevel = "10").toRestockLine().orderQty)
        // A missing or unreadable reorder level counts as zero.
        assertEquals(1.0, ProductDomain(id = "p3", currentStock = 0.0, reorderLevel = "lots").toRestockLine().orderQty)
    }

    @Test
    fun `a default unit rounds the suggestion up to whole packs and switching units keeps the base amount`() {
        val units = listOf(unit("piece", 1.0), unit("pack", 5.0, isDefault = true))
        // With pack (factor 5) as the default unit, the 3.2 base gap is 3.2 / 5 = 0.64 packs,
        // rounded up to 1 pack, which is 5 base units.
        val line = ProductDomain(id = "p1", currentStock = 6.8, reorderLevel = "10").toRestockLine(units)
        assertEquals("pack", line.orderUnitId)
        assertEquals(1.0, line.orderQty)
        assertEquals(5.0, line.baseOrderQty)

        // Two packs are 2 x 5 = 10 base units, and moving to piece (factor 1) shows the same 10
        // base units as 10 pieces.
        val inPieces = line.copy(orderQty = 2.0).withOrderUnit("piece")
        assertEquals(10.0, inPieces.orderQty)
        assertEquals(10.0, inPieces.baseOrderQty)
        // An unknown unit falls back to base units.
        assertNull(line.withOrderUnit("crate").orderUnitId)

        // A service line keeps no selling units even when given some, so its suggestion of 3 stays
        // in base units.
        val service = ProductDomain(id = "s1", isService = true, reorderLevel = "3").toRestockLine(units)
        assertTrue(service.sellingUnits.isEmpty())
        assertEquals(3.0, service.orderQty)
    }
}
