package com.garmenix.project.ui.screens.expense.models

import androidx.compose.ui.graphics.Color

/** Series palette for expense categories. */
internal val ExpenseCategoryColors: List<Color> = listOf(
    Color(0xFF3B82F6), Color(0xFF14B8A6), Color(0xFF7C3AED),
    Color(0xFFEA580C), Color(0xFFDB2777), Color(0xFF94A3B8)
)
