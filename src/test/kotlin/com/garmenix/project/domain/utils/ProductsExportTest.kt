/*
 * Exports two products to the Excel sheet, decodes it as text, and reads back each body row's
 * string cells and whether the row carries the highlight style. Tea & Milk, at stock 5 with
 * reorder level 5, comes out highlighted, with its ampersand escaped and its category name shown.
 * Rice, with an empty reorder level, is not highlighted, and its unmapped category c9 shows as the
 * raw id.
 */
package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlin.test.Test
import kotlin.test.assertEquals

class ProductsExportTest {
    @Test
    fun `the products sheet names each category, escapes text and marks stock at its reorder level`() {
        val sheet = ExcelExporter.productsAsExcel(
            listOf(
                ProductDomain(id = "p1", name = "Tea & Milk", categoryId = "c1", currentStock = 5.0, reorderLevel = "5", sellingPrice = 60.0),
                ProductDomain(id = "p2", name = "Rice", categoryId = "c9", currentStock = 30.0, reorderLevel = "", sellingPrice = 120.0),
            ),
            mapOf("c1" to "Drinks"),
        ).decodeToString()

        // The body rows: each one's text cells, and whether it carries the highlight style.
        val rows = sheet.split("<Row>").drop(1).map { row ->
            Regex("""Type="String">([^<]*)<""").findAll(row).map { it.groupValues[1] }.toList() to row.contains("Hi\"")
        }.filter { (cells, _) -> cells.firstOrNull() in setOf("Tea &amp; Milk", "Rice") }
        assertEquals(listOf(listOf("Tea &amp; Milk", "", "Drinks") to true, listOf("Rice", "", "c9") to false), rows)
    }
}
