/*
 * Describes one cash movement: its kind, the account involved, its amount and a note.
 */
package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.MoneyAccount

data class ExpenseTopUp(val kind: CashMovementKind, val account: MoneyAccount, val amount: Double, val note: String)
