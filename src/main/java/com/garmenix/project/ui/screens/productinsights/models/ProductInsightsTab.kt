/*
 * Four insights tabs, each with a display label and a lowercase noun for its items.
 */
package com.garmenix.project.ui.screens.productinsights.models

enum class ProductInsightsTab(val label: String, val noun: String) {
    PRODUCTS("Products", "products"),
    CATEGORIES("Categories", "categories"),
    RESTOCK("Restock", "products to restock"),
    SLOW("Slow", "slow movers"),
}
