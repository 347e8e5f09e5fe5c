package com.garmenix.project.ui.screens.expense.models

/** One slice of the category mix. */
data class CategoryShareUi(
    val label: String,
    val amount: Double,
    val percent: Int,
    val colorIndex: Int
)
