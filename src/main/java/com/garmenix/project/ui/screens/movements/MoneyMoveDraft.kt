/*
 * Holds one cash movement being entered: its kind, nullable source and target accounts, amount,
 * note, reference and fee.
 */
package com.garmenix.project.ui.screens.movements

import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.MoneyAccount

data class MoneyMoveDraft(
    val kind: CashMovementKind,
    val from: MoneyAccount?,
    val to: MoneyAccount?,
    val amount: Double,
    val note: String,
    val reference: String,
    val fee: Double,
)
