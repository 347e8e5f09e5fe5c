/*
 * Lists the columns an insights list can be ordered by, carried inside ProductInsightsSort.
 */
package com.garmenix.project.ui.screens.productinsights.models

enum class ProductInsightsSortKey {
    SOLD,
    REVENUE,
    PROFIT,
    MARGIN,
    DAYS_LEFT,
    STOCK,
    STOCK_VALUE,
    LAST_SOLD,
    PRODUCT_COUNT,
    SHARE,
}
