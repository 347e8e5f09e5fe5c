/*
 * Sorts, filters and counts the row lists of an already built report for each insights tab.
 * sortOptions lists the orderings a tab offers, and defaultSort takes the first of them. rowsFor
 * and countFor choose which rows or categories a tab shows. sortedFor and sortedCategories turn a
 * key into a nullable number per row and order the rows through sortedByValue. filteredBy and
 * filteredCategories narrow the rows by a trimmed, case-insensitive name search.
 */
package com.garmenix.project.ui.screens.productinsights.utils

import com.garmenix.project.ui.screens.productinsights.models.CategoryInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsReport
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSort
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSortKey
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab

// ────────────────────────────────────────────────────────────────────────────
// Pure listing helpers — sort / filter / count over the already-derived
// [ProductInsightsReport].
// ────────────────────────────────────────────────────────────────────────────

internal fun ProductInsightsTab.sortOptions(): List<ProductInsightsSort> = when (this) {
    // MARGIN appears twice, once in each direction, so the label is the only thing that tells the
    // two options apart on screen.
    ProductInsightsTab.PRODUCTS -> listOf(
        ProductInsightsSort(ProductInsightsSortKey.SOLD, false, "Units sold"),
        ProductInsightsSort(ProductInsightsSortKey.REVENUE, false, "Revenue"),
        ProductInsightsSort(ProductInsightsSortKey.PROFIT, false, "Profit"),
        ProductInsightsSort(ProductInsightsSortKey.MARGIN, false, "Best margin"),
        ProductInsightsSort(ProductInsightsSortKey.MARGIN, true, "Lowest margin"),
        ProductInsightsSort(ProductInsightsSortKey.DAYS_LEFT, true, "Runs out first")
    )
    ProductInsightsTab.CATEGORIES -> listOf(
        ProductInsightsSort(ProductInsightsSortKey.REVENUE, false, "Revenue"),
        ProductInsightsSort(ProductInsightsSortKey.PROFIT, false, "Profit"),
        ProductInsightsSort(ProductInsightsSortKey.MARGIN, false, "Best margin"),
        ProductInsightsSort(ProductInsightsSortKey.MARGIN, true, "Lowest margin")
    )
    ProductInsightsTab.RESTOCK -> listOf(
        ProductInsightsSort(ProductInsightsSortKey.DAYS_LEFT, true, "Runs out first"),
        ProductInsightsSort(ProductInsightsSortKey.SOLD, false, "Most sold")
    )
    ProductInsightsTab.SLOW -> listOf(
        ProductInsightsSort(ProductInsightsSortKey.STOCK_VALUE, false, "Stock value"),
        ProductInsightsSort(ProductInsightsSortKey.SOLD, true, "Least sold"),
        ProductInsightsSort(ProductInsightsSortKey.STOCK, false, "Most stock"),
        ProductInsightsSort(ProductInsightsSortKey.LAST_SOLD, true, "Longest unsold")
    )
}

/**
 * first() throws on an empty list, so every branch of sortOptions must keep at least one option.
 * For PRODUCTS the default is units sold, descending.
 */
internal fun ProductInsightsTab.defaultSort(): ProductInsightsSort = sortOptions().first()

/**
 * Only DAYS_LEFT and LAST_SOLD start ascending, so the fewest days left or the oldest sale comes
 * first. Every other key starts with its largest value.
 */
internal fun ProductInsightsSortKey.defaultAscending(): Boolean = when (this) {
    ProductInsightsSortKey.DAYS_LEFT, ProductInsightsSortKey.LAST_SOLD -> true
    else -> false
}

// The row list each tab works over (Categories has no product rows).
internal fun ProductInsightsReport.rowsFor(tab: ProductInsightsTab): List<ProductInsightRow> =
    when (tab) {
        ProductInsightsTab.PRODUCTS -> sold
        // Category rows have a different type, so this tab returns no product rows, and countFor
        // reads categories.size instead.
        ProductInsightsTab.CATEGORIES -> emptyList()
        ProductInsightsTab.RESTOCK -> restock
        ProductInsightsTab.SLOW -> slow
    }

// Item count: categories on the Categories tab, otherwise the tab's row count.
internal fun ProductInsightsReport.countFor(tab: ProductInsightsTab): Int =
    if (tab == ProductInsightsTab.CATEGORIES) categories.size else rowsFor(tab).size

// The numeric sort key for a product row (null = no value, sorted last).
private fun sortValue(row: ProductInsightRow, key: ProductInsightsSortKey): Double? = when (key) {
    ProductInsightsSortKey.SOLD -> row.sold
    ProductInsightsSortKey.REVENUE -> row.revenue
    ProductInsightsSortKey.PROFIT -> row.profit
    ProductInsightsSortKey.MARGIN -> row.margin
    ProductInsightsSortKey.DAYS_LEFT -> row.daysLeft
    ProductInsightsSortKey.STOCK -> row.stock
    ProductInsightsSortKey.STOCK_VALUE -> row.stockValue
    ProductInsightsSortKey.LAST_SOLD -> row.lastSold?.toEpochDays()?.toDouble()
    // Category-only keys fall back to revenue.
    ProductInsightsSortKey.PRODUCT_COUNT, ProductInsightsSortKey.SHARE -> row.revenue
}

// The numeric sort key for a derived category row.
private fun sortValue(row: CategoryInsightRow, key: ProductInsightsSortKey): Double? = when (key) {
    // Keys with no category value, such as SOLD or DAYS_LEFT, fall through to revenue. A "Most
    // sold" sort applied to categories therefore orders them by revenue.
    ProductInsightsSortKey.PROFIT -> row.profit
    ProductInsightsSortKey.MARGIN -> row.margin
    ProductInsightsSortKey.PRODUCT_COUNT -> row.productCount.toDouble()
    ProductInsightsSortKey.SHARE -> row.share
    else -> row.revenue
}

// Stable sort keeping items whose key is null at the end, in their original order.
private fun <T> List<T>.sortedByValue(ascending: Boolean, value: (T) -> Double?): List<T> {
    // Rows without a value are split off before sorting, so a null key is never compared. With
    // values [3, null, 5], ascending gives [3, 5, null] and descending gives [5, 3, null].
    val withValue = filter { value(it) != null }
    val withoutValue = filter { value(it) == null }
    // sortedBy and sortedByDescending are stable, so rows with equal values keep their input
    // order.
    val ordered = if (ascending) withValue.sortedBy(value) else withValue.sortedByDescending(value)
    return ordered + withoutValue
}

/**
 * LAST_SOLD is handled here instead of through sortValue. A row that never sold maps to negative
 * infinity, not null, so it takes part in the sort. Ascending, the dates [100, 50, never] become
 * [never, 50, 100]. Descending, never-sold rows come last.
 */
internal fun List<ProductInsightRow>.sortedFor(sort: ProductInsightsSort): List<ProductInsightRow> =
    if (sort.key == ProductInsightsSortKey.LAST_SOLD) {
        // Never-sold rows rank as the oldest possible date.
        sortedByValue(sort.ascending) { row ->
            row.lastSold?.toEpochDays()?.toDouble() ?: Double.NEGATIVE_INFINITY
        }
    } else {
        sortedByValue(sort.ascending) { sortValue(it, sort.key) }
    }

internal fun List<CategoryInsightRow>.sortedCategories(sort: ProductInsightsSort): List<CategoryInsightRow> =
    sortedByValue(sort.ascending) { sortValue(it, sort.key) }

// Name search (case-insensitive contains) intersected with an optional
// category filter. A blank query or a null category disables that axis.
internal fun List<ProductInsightRow>.filteredBy(query: String, category: String?): List<ProductInsightRow> {
    // Trimming lets " shirt " match "Blue Shirt". A query made only of whitespace becomes empty
    // and matches every row.
    val needle = query.trim()
    // The name test ignores case, but the category test is an exact, case-sensitive equality.
    return filter { row ->
        (needle.isEmpty() || row.name.contains(needle, ignoreCase = true)) &&
            (category == null || row.category == category)
    }
}

internal fun List<CategoryInsightRow>.filteredCategories(query: String): List<CategoryInsightRow> {
    val needle = query.trim()
    // A blank query returns the receiver list itself instead of a filtered copy.
    return if (needle.isEmpty()) this
    else filter { it.name.contains(needle, ignoreCase = true) }
}
