package com.garmenix.project.ui.screens.expense.models

/**
 * What the Expense detail needs to draw. `rows` are label→value pairs.
 *
 * [approvalNote] is an optional note shown on the detail; null when there is none.
 */
data class ExpenseDetailUi(
    val name: String,
    val amount: Double,
    val rows: List<Pair<String, String>>,
    val receiptUrl: String?,
    val deleteText: String,
    val approvalNote: String? = null,
)
