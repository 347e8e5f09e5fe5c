/*
 * Groups a money account with its balance, an amount and a shortfall.
 */
package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.domain.models.MoneyAccount

data class ExpenseShortfall(
    val account: MoneyAccount,
    val balance: Double,
    val amount: Double,
    val short: Double,
)
