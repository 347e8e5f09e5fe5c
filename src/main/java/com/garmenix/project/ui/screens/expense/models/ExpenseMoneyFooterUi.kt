/*
 * Immutable value holder for three money amounts, with value-based equality.
 */
package com.garmenix.project.ui.screens.expense.models

data class ExpenseMoneyFooterUi(
    val total: Double,
    val cash: Double,
    val mpesaNet: Double
)
