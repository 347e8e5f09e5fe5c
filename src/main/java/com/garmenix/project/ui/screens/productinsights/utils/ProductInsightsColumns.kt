/*
 * Builds the detail-table column layout for each insights tab and turns a header tap into the next
 * sort. Every column goes through spec, which marks a header sortable exactly when it is given a
 * sort key. sortForColumn then combines the tapped column's key with the current sort to choose a
 * direction. It reuses one of the tab's own sort options when one matches, and builds a new sort
 * otherwise.
 */
package com.garmenix.project.ui.screens.productinsights.utils

import com.garmenix.project.ui.screens.composables.common.OraTableColumn
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSort
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSortKey
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab

/**
 * The sortable flag is derived from sortKey, so a column's header state and its key cannot
 * disagree; columns are end-aligned unless told otherwise.
 */
private fun spec(
    label: String,
    weight: Float,
    sortKey: ProductInsightsSortKey? = null,
    alignEnd: Boolean = true,
): InsightColumnSpec = InsightColumnSpec(
    column = OraTableColumn(label, weight, alignEnd, sortable = sortKey != null),
    sortKey = sortKey,
)

/**
 * Name columns are the only ones aligned to the start, and they never carry a sort key.
 */
private fun nameSpec(label: String, weight: Float): InsightColumnSpec = spec(label, weight, alignEnd = false)

/**
 * The column set for each tab. Headers are sortable where a sort
 * key is given; Restock's "Reorder at" has none, so it's a plain
 * (unsorted) column.
 */
fun ProductInsightsTab.columns(): List<InsightColumnSpec> = when (this) {
    ProductInsightsTab.PRODUCTS -> listOf(
        nameSpec("Product", 1.6f),
        spec("Sold", 0.6f, ProductInsightsSortKey.SOLD),
        spec("Revenue", 1.2f, ProductInsightsSortKey.REVENUE),
        spec("Profit", 1.2f, ProductInsightsSortKey.PROFIT),
        spec("Margin", 0.8f, ProductInsightsSortKey.MARGIN),
        spec("Days left", 1.1f, ProductInsightsSortKey.DAYS_LEFT),
    )
    ProductInsightsTab.CATEGORIES -> listOf(
        nameSpec("Category", 1.4f),
        spec("Products", 0.95f, ProductInsightsSortKey.PRODUCT_COUNT),
        spec("Revenue", 1.2f, ProductInsightsSortKey.REVENUE),
        spec("Profit", 1.2f, ProductInsightsSortKey.PROFIT),
        spec("Margin", 0.8f, ProductInsightsSortKey.MARGIN),
        spec("Share", 0.7f, ProductInsightsSortKey.SHARE),
    )
    // Reorder at is built without a key, so its header is marked unsortable.
    ProductInsightsTab.RESTOCK -> listOf(
        nameSpec("Product", 2.1f),
        spec("Sold", 0.8f, ProductInsightsSortKey.SOLD),
        spec("In stock", 0.85f, ProductInsightsSortKey.STOCK),
        spec("Reorder at", 0.95f),
        spec("Runs out in", 1.15f, ProductInsightsSortKey.DAYS_LEFT),
    )
    ProductInsightsTab.SLOW -> listOf(
        nameSpec("Product", 2.1f),
        spec("Sold", 0.7f, ProductInsightsSortKey.SOLD),
        spec("In stock", 0.85f, ProductInsightsSortKey.STOCK),
        spec("Last sold", 1.05f, ProductInsightsSortKey.LAST_SOLD),
        spec("Stock value", 1.15f, ProductInsightsSortKey.STOCK_VALUE),
    )
}

/**
 * Toggles [current] when [key] matches the current sort, otherwise activates
 * [key] at its default direction. Reuses the tab's matching sort option when
 * there is one, else builds a new [ProductInsightsSort].
 */
fun ProductInsightsTab.sortForColumn(
    key: ProductInsightsSortKey,
    current: ProductInsightsSort,
    label: String,
): ProductInsightsSort {
    // Tapping the current key flips the direction; for example, SOLD descending tapped again
    // becomes ascending. A different key starts at that key's default direction.
    val ascending = if (current.key == key) !current.ascending else key.defaultAscending()
    // Options are matched on both key and direction so their own label is kept. Otherwise a label
    // is built, with ", low to high" appended only when ascending, for example "Revenue, low to
    // high".
    return this.sortOptions().firstOrNull { it.key == key && it.ascending == ascending }
        ?: ProductInsightsSort(
            key = key,
            ascending = ascending,
            label = if (ascending) "$label, low to high" else label,
        )
}
