package com.garmenix.project.ui.screens.expense.models

/** An item that needs attention — approval, overdue, due, or a trend movement. */
data class AttentionUi(
    val kind: AttentionKind,
    val title: String,
    val subtitle: String,
    val expenseId: String?
)
