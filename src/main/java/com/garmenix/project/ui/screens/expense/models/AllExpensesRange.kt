package com.garmenix.project.ui.screens.expense.models

/** The period the all-expenses list covers, with the text of its pill. */
enum class AllExpensesRange(val label: String) {
    ALL("All time"),
    TODAY("Today"),
    WEEK("7 days"),
    MONTH("This month"),
    YEAR("This year"),
}
