/*
 * Draws one table row's cells inside a Row, as either a category row or a product row. Column
 * weights come from the active tab's column list and are read by position, so the order of cells
 * in each branch must match that list. A non-null category takes precedence and always draws six
 * cells, whatever the tab; otherwise the product's cells follow the tab. The date is used only for
 * the SLOW tab's last-sold text. The theme's spend color highlights stock-pressure values and
 * missing last-sold dates.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.common.OraTableCell
import com.garmenix.project.ui.screens.productinsights.models.CategoryInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.screens.productinsights.utils.columns
import com.garmenix.project.ui.screens.productinsights.utils.daysLeftText
import com.garmenix.project.ui.screens.productinsights.utils.lastSoldText
import com.garmenix.project.ui.screens.productinsights.utils.marginColor
import com.garmenix.project.ui.screens.productinsights.utils.marginText
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlinx.datetime.LocalDate

/** Cell renderer for either a product row or a category row, per active tab. */
@Composable
fun RowScope.ProductInsightsTableCells(
    tab: ProductInsightsTab,
    product: ProductInsightRow?,
    category: CategoryInsightRow?,
    today: LocalDate,
) {
    val colors = oraSemanticColors()
    // Weights are indexed by position, so w[i] must be the weight of the i-th column that
    // tab.columns() returns for this tab.
    val w = tab.columns().map { it.column.weight }

    // Category rows ignore the tab and never fall through to the product branches.
    if (category != null) {
        OraTableCell(category.name, w[0], fontWeight = FontWeight.Medium)
        OraTableCell(category.productCount.toString(), w[1], alignEnd = true)
        OraTableCell(formatCurrency(category.revenue), w[2], alignEnd = true)
        OraTableCell(formatCurrency(category.profit), w[3], alignEnd = true, fontWeight = FontWeight.SemiBold)
        OraTableCell(marginText(category.margin), w[4], alignEnd = true, color = marginColor(category.margin, colors))
        OraTableCell("${formatDecimal(category.share, 0)}%", w[5], alignEnd = true)
        return
    }

    // With neither a category nor a product, the row draws no cells.
    val r = product ?: return
    // A null stock is shown as a dash; only the RESTOCK and SLOW tabs show this value.
    val stockText = r.stock?.formatQuantity() ?: "—"
    when (tab) {
        ProductInsightsTab.PRODUCTS -> {
            OraTableCell(r.name, w[0], fontWeight = FontWeight.Medium, supporting = r.category)
            OraTableCell(r.sold.formatQuantity(), w[1], alignEnd = true)
            OraTableCell(formatCurrency(r.revenue), w[2], alignEnd = true)
            OraTableCell(formatCurrency(r.profit), w[3], alignEnd = true, fontWeight = FontWeight.SemiBold)
            OraTableCell(marginText(r.margin), w[4], alignEnd = true, color = marginColor(r.margin, colors))
            // The days-left cell takes the spend color only when the product is flagged for
            // restock; otherwise it keeps the default color.
            OraTableCell(
                daysLeftText(r.daysLeft), w[5], alignEnd = true,
                color = if (r.needsRestock) colors.spend else Color.Unspecified,
            )
        }
        ProductInsightsTab.RESTOCK -> {
            OraTableCell(r.name, w[0], fontWeight = FontWeight.Medium, supporting = r.category)
            OraTableCell(r.sold.formatQuantity(), w[1], alignEnd = true)
            // Every row on this tab has its stock and days-left cells colored with spend, without
            // checking needsRestock.
            OraTableCell(stockText, w[2], alignEnd = true, color = colors.spend)
            OraTableCell(r.reorderLevel.formatQuantity(), w[3], alignEnd = true)
            OraTableCell(
                daysLeftText(r.daysLeft), w[4], alignEnd = true,
                color = colors.spend, fontWeight = FontWeight.SemiBold,
            )
        }
        ProductInsightsTab.SLOW -> {
            OraTableCell(r.name, w[0], fontWeight = FontWeight.Medium, supporting = r.category)
            // A sold count of zero or less shows a dash, and positive counts use plain toString
            // rather than formatQuantity.
            OraTableCell(if (r.sold > 0) r.sold.toString() else "—", w[1], alignEnd = true)
            OraTableCell(stockText, w[2], alignEnd = true)
            // A product with no last-sold date gets the spend color, which marks it as never sold.
            OraTableCell(lastSoldText(r.lastSold, today), w[3], alignEnd = true, color = if (r.lastSold == null) colors.spend else Color.Unspecified)
            OraTableCell(formatCurrency(r.stockValue), w[4], alignEnd = true, fontWeight = FontWeight.SemiBold)
        }
        // A product row under CATEGORIES draws nothing, because category rows return earlier.
        ProductInsightsTab.CATEGORIES -> Unit
    }
}
