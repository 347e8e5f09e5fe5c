package com.garmenix.project.ui.screens.expense.models

/** A node in the category tree. */
data class ExpenseCategoryNode(
    val id: String,
    val label: String,
    val path: String,
    val children: List<ExpenseCategoryNode>
)
