/*
 * Lists the quick filters for products: all, favorites or most sold.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

enum class ProductQuickFilter {
    ALL,
    FAVORITES,
    MOST_SOLD,
}
