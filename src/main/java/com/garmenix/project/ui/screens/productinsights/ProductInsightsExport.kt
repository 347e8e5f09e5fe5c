/*
 * Turns the current ProductInsightsUiState into Excel bytes through ExcelExporter.tableAsExcel,
 * picking the sheet name, columns and row mapping from the selected tab. Each row list lines up by
 * position with its column list, so a column added, removed or reordered must change in both. Rows
 * come from visibleCategories() or visibleProducts() on this same state. Day-based fields are
 * written as text produced by daysLeftText and lastSoldText.
 */
package com.garmenix.project.ui.screens.productinsights

import com.garmenix.project.domain.utils.ExcelExporter
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.screens.productinsights.utils.daysLeftText
import com.garmenix.project.ui.screens.productinsights.utils.lastSoldText

/** Builds the Excel bytes for the visible rows of whatever Product Insights tab is currently showing. */
fun ProductInsightsUiState.exportBytes(): ByteArray {
    // today is read once, so every Last sold cell in the slow-movers sheet is measured against the
    // same reference day.
    val today = resolvedPeriod.today

    // The when is an expression over the enum with no else, so adding a ProductInsightsTab value
    // stops compilation here until it gets a sheet.
    return when (tab) {
        // Margin % and Share % are typed MONEY, so they get the same numeric format as Revenue and
        // Profit. The values are passed as stored on the category, with no scaling applied here.
        ProductInsightsTab.CATEGORIES -> ExcelExporter.tableAsExcel(
            sheetName = "Categories",
            columns = listOf(
                ExcelExporter.ExportColumn("Category", 180),
                ExcelExporter.ExportColumn("Products", 80, ExcelExporter.ExportColumnType.INT),
                ExcelExporter.ExportColumn("Revenue", 110, ExcelExporter.ExportColumnType.MONEY),
                ExcelExporter.ExportColumn("Profit", 110, ExcelExporter.ExportColumnType.MONEY),
                ExcelExporter.ExportColumn("Margin %", 90, ExcelExporter.ExportColumnType.MONEY),
                ExcelExporter.ExportColumn("Share %", 90, ExcelExporter.ExportColumnType.MONEY)
            ),
            rows = visibleCategories().map { category ->
                listOf(
                    category.name, category.productCount, category.revenue, category.profit,
                    category.margin, category.share
                )
            }
        )

        // Days left has no column type because daysLeftText turns product.daysLeft into a string,
        // so the cell holds text rather than a number.
        ProductInsightsTab.PRODUCTS -> ExcelExporter.tableAsExcel(
            sheetName = "Products",
            columns = listOf(
                ExcelExporter.ExportColumn("Product", 200),
                ExcelExporter.ExportColumn("Category", 140),
                ExcelExporter.ExportColumn("Sold", 70, ExcelExporter.ExportColumnType.INT),
                ExcelExporter.ExportColumn("Revenue", 110, ExcelExporter.ExportColumnType.MONEY),
                ExcelExporter.ExportColumn("Profit", 110, ExcelExporter.ExportColumnType.MONEY),
                ExcelExporter.ExportColumn("Margin %", 90, ExcelExporter.ExportColumnType.MONEY),
                ExcelExporter.ExportColumn("In stock", 80, ExcelExporter.ExportColumnType.INT),
                ExcelExporter.ExportColumn("Days left", 90)
            ),
            rows = visibleProducts().map { product ->
                listOf(
                    product.name, product.category, product.sold, product.revenue,
                    product.profit, product.margin, product.stock, daysLeftText(product.daysLeft)
                )
            }
        )

        // This branch reads the same visibleProducts() list as the products sheet but adds
        // reorderLevel. The daysLeft text appears under the heading Runs out in.
        ProductInsightsTab.RESTOCK -> ExcelExporter.tableAsExcel(
            sheetName = "Restock",
            columns = listOf(
                ExcelExporter.ExportColumn("Product", 200),
                ExcelExporter.ExportColumn("Category", 140),
                ExcelExporter.ExportColumn("Sold", 70, ExcelExporter.ExportColumnType.INT),
                ExcelExporter.ExportColumn("In stock", 80, ExcelExporter.ExportColumnType.INT),
                ExcelExporter.ExportColumn("Reorder at", 90, ExcelExporter.ExportColumnType.INT),
                ExcelExporter.ExportColumn("Runs out in", 100)
            ),
            rows = visibleProducts().map { product ->
                listOf(
                    product.name, product.category, product.sold, product.stock,
                    product.reorderLevel, daysLeftText(product.daysLeft)
                )
            }
        )

        // Last sold is the only column here that depends on today. Stock value is the only MONEY
        // column in this sheet.
        ProductInsightsTab.SLOW -> ExcelExporter.tableAsExcel(
            sheetName = "Slow movers",
            columns = listOf(
                ExcelExporter.ExportColumn("Product", 200),
                ExcelExporter.ExportColumn("Category", 140),
                ExcelExporter.ExportColumn("Sold", 70, ExcelExporter.ExportColumnType.INT),
                ExcelExporter.ExportColumn("In stock", 80, ExcelExporter.ExportColumnType.INT),
                ExcelExporter.ExportColumn("Last sold", 110),
                ExcelExporter.ExportColumn("Stock value", 110, ExcelExporter.ExportColumnType.MONEY)
            ),
            rows = visibleProducts().map { product ->
                listOf(
                    product.name, product.category, product.sold, product.stock,
                    lastSoldText(product.lastSold, today), product.stockValue
                )
            }
        )
    }
}
