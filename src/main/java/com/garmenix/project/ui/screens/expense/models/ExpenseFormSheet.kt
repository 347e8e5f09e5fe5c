package com.garmenix.project.ui.screens.expense.models

/** The sheets the expense form can show. */
enum class ExpenseFormSheet {
    /**
     * Plain constants with no fields, so each sheet's input lives elsewhere.
     */
    PICK_CATEGORY,
    EARLIER,
    ENDS,
    COVERAGE_START,
    CATEGORY_SETTINGS,
    SHORTFALL,
    DUPLICATE
}
