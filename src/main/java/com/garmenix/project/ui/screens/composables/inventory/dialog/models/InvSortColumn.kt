/*
 * Enumerates ten inventory sort columns; the order they are declared in sets each constant's
 * ordinal.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.models

enum class InvSortColumn {
    NAME, CATEGORY, STOCK, BUYING_PRICE, SELLING_PRICE, TOTAL_VALUE, LAST_UPDATED, CREATED_AT, EXPIRES_AT, LOT_NUMBER
}
