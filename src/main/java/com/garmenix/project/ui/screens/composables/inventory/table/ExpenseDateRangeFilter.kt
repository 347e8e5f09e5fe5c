/*
 * Date-range choices for filtering expenses, each with the label text shown for it.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

enum class ExpenseDateRangeFilter(val label: String) {
    ALL_TIME("All Time"),
    TODAY("Today"),
    THIS_WEEK("This Week"),
    THIS_MONTH("This Month"),
    LAST_MONTH("Last Month")
}
