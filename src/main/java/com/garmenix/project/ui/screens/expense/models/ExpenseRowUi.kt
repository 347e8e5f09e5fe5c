/*
 * Carries one expense row: a numeric amount and a date beside text fields, most defaulting to
 * empty.
 */
package com.garmenix.project.ui.screens.expense.models

import kotlinx.datetime.LocalDate

data class ExpenseRowUi(
    val id: String,
    val name: String,
    val initial: String,
    val meta: String,
    val amount: Double,
    val date: LocalDate,
    val supplier: String = "",
    val category: String = "",
    val paidFrom: String = "",
    val dateLabel: String = "",
    val covers: String = "",
)
