/*
 * Turns product and category insight rows into display rows for a bar list, each with a headline
 * value, a value color, a bar length, a bar color and a caption. Both builders first pick one
 * number per row from the tab and sort key. They scale those numbers through fractions, so the
 * largest positive value fills the bar. They then map the rows by index, so each row reads the bar
 * at its own position. The bar metric and the shown value come from separate when blocks, so a new
 * sort key has to be handled in both.
 */
package com.garmenix.project.ui.screens.productinsights.utils

import androidx.compose.ui.graphics.Color
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.ui.screens.productinsights.models.CategoryInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSort
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSortKey
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.theme.OraSemanticColors
import kotlinx.datetime.LocalDate

/**
 * Orange bar color used for every restock row and for low-margin rows.
 */
internal val InsightWarningBar = Color(0xFFF0924A)

// Scales each value against the largest one; all zero when there is no positive maximum.
private fun fractions(values: List<Double>): List<Float> {
    // An empty list gives an empty result, and a list with no positive value gives zeros of the
    // same length, so the division below never uses a zero or negative peak.
    val peak = values.maxOrNull()?.takeIf { it > 0.0 } ?: return values.map { 0f }
    // Negative values clamp to zero: [2.0, 4.0, -1.0] has peak 4.0 and gives [0.5, 1.0, 0.0].
    return values.map { (it.coerceAtLeast(0.0) / peak).toFloat() }
}

/**
 * The RESTOCK and SLOW tabs each have their own layout, and every other tab shares one driven by
 * sort.key; today is used only to phrase the last-sold text.
 */
internal fun productListRows(
    tab: ProductInsightsTab,
    rows: List<ProductInsightRow>,
    sort: ProductInsightsSort,
    colors: OraSemanticColors,
    today: LocalDate,
): List<InsightListRowUi> {
    // Fewer days left gives a longer bar.
    val values =
        when {
            // Three days left gives 0.25 and one day gives 0.5, while a null daysLeft counts as
            // zero days and gives 1.0 before scaling.
            tab == ProductInsightsTab.RESTOCK -> rows.map { 1.0 / ((it.daysLeft ?: 0.0) + 1.0) }
            // Slow-moving bars use the stock count when sorting by stock and the stock value
            // otherwise, with a missing stock count treated as zero.
            tab == ProductInsightsTab.SLOW ->
                rows.map { if (sort.key == ProductInsightsSortKey.STOCK) it.stock ?: 0.0 else it.stockValue }
            sort.key == ProductInsightsSortKey.PROFIT -> rows.map { it.profit }
            sort.key == ProductInsightsSortKey.MARGIN -> rows.map { it.margin ?: 0.0 }
            sort.key == ProductInsightsSortKey.REVENUE -> rows.map { it.revenue }
            // Here a null daysLeft becomes a huge number, so its bar is near zero, whereas on the
            // restock tab a null fills the bar.
            sort.key == ProductInsightsSortKey.DAYS_LEFT -> rows.map { 1.0 / ((it.daysLeft ?: (Double.MAX_VALUE / 2)) + 1.0) }
            else -> rows.map { it.sold }
        }
    // Bars line up with rows by index because both lists are built from rows in the same order.
    val bars = fractions(values)
    return rows.mapIndexed { index, row ->
        val stockText = row.stock?.let { "$it in stock" } ?: "Service"
        when (tab) {
            ProductInsightsTab.RESTOCK ->
                InsightListRowUi(
                    key = row.id,
                    name = row.name,
                    supporting = row.category,
                    value = "${daysLeftText(row.daysLeft)} left",
                    valueColor = colors.spend,
                    fraction = bars[index],
                    barColor = InsightWarningBar,
                    caption = "${row.sold} sold · $stockText · reorder at ${row.reorderLevel}",
                )
            ProductInsightsTab.SLOW -> {
                val value =
                    when (sort.key) {
                        // Zero sales reads "No sales" rather than "0 sold".
                        ProductInsightsSortKey.SOLD -> if (row.sold > 0) "${row.sold} sold" else "No sales"
                        ProductInsightsSortKey.STOCK -> stockText
                        ProductInsightsSortKey.LAST_SOLD -> lastSoldText(row.lastSold, today)
                        else -> formatCurrency(row.stockValue)
                    }
                // The caption lowercases the last-sold text so it reads mid-sentence.
                InsightListRowUi(
                    key = row.id,
                    name = row.name,
                    supporting = row.category,
                    value = value,
                    valueColor = colors.text,
                    fraction = bars[index],
                    barColor = colors.caption,
                    caption = "$stockText · last sold ${lastSoldText(row.lastSold, today).lowercase()}",
                )
            }
            else -> {
                // The text and its color are chosen together: profit below zero uses the negative
                // color, and days left uses the spend color when needsRestock is set.
                val (value, valueColor) =
                    when (sort.key) {
                        ProductInsightsSortKey.REVENUE -> formatCurrency(row.revenue) to colors.text
                        ProductInsightsSortKey.PROFIT ->
                            formatCurrency(row.profit) to
                                if (row.profit < 0) colors.negative else colors.positive
                        ProductInsightsSortKey.MARGIN -> marginText(row.margin) to marginColor(row.margin, colors)
                        ProductInsightsSortKey.DAYS_LEFT ->
                            "${daysLeftText(row.daysLeft)} left" to
                                if (row.needsRestock) colors.spend else colors.text
                        else -> "${row.sold} sold" to colors.text
                    }
                // When sorting by margin, the caption shows revenue instead, because the margin is
                // already the headline value.
                InsightListRowUi(
                    key = row.id,
                    name = row.name,
                    supporting = row.category,
                    value = value,
                    valueColor = valueColor,
                    fraction = bars[index],
                    barColor = if (sort.key == ProductInsightsSortKey.MARGIN) {
                        // A null margin counts as 100, so it never gets the warning bar, while a
                        // margin of 20 is below 25 and turns orange.
                        if ((row.margin ?: 100.0) < 25) InsightWarningBar else colors.cash
                    } else {
                        colors.cash
                    },
                    caption =
                        if (sort.key == ProductInsightsSortKey.MARGIN) {
                            "${row.sold} sold · ${formatCurrency(row.revenue)}"
                        } else {
                            "${row.sold} sold · ${marginText(row.margin)} margin"
                        },
                )
            }
        }
    }
}

/**
 * Categories support only profit and margin, and any other sort key falls back to revenue for both
 * the bar and the value.
 */
internal fun categoryListRows(
    rows: List<CategoryInsightRow>,
    sort: ProductInsightsSort,
    colors: OraSemanticColors,
): List<InsightListRowUi> {
    val bars =
        fractions(
            rows.map {
                when (sort.key) {
                    ProductInsightsSortKey.PROFIT -> it.profit
                    ProductInsightsSortKey.MARGIN -> it.margin ?: 0.0
                    else -> it.revenue
                }
            },
        )
    return rows.mapIndexed { index, row ->
        val (value, valueColor) =
            when (sort.key) {
                ProductInsightsSortKey.PROFIT ->
                    formatCurrency(row.profit) to
                        if (row.profit < 0) colors.negative else colors.positive
                ProductInsightsSortKey.MARGIN -> marginText(row.margin) to marginColor(row.margin, colors)
                else -> formatCurrency(row.revenue) to colors.text
            }
        // The category name doubles as the key, so two categories with the same name share one
        // key; the caption says "product" only for a count of exactly 1 and shows share with no
        // decimals.
        InsightListRowUi(
            key = row.name,
            name = row.name,
            supporting = null,
            value = value,
            valueColor = valueColor,
            fraction = bars[index],
            barColor = colors.mpesa,
            caption = "${row.productCount} ${if (row.productCount == 1) "product" else "products"} · ${formatDecimal(row.share, 0)}% of sales",
        )
    }
}
