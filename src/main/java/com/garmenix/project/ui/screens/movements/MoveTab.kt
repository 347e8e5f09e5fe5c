/*
 * Maps each movement tab to a display label and a CashMovementKind, visible only within this file.
 */
package com.garmenix.project.ui.screens.movements

import com.garmenix.project.domain.models.CashMovementKind

private enum class MoveTab(val label: String, val kind: CashMovementKind) {
    DEPOSIT("Deposit", CashMovementKind.DEPOSIT),
    /**
     * The tab name differs from its kind, WITHDRAWAL.
     */
    WITHDRAW("Withdraw", CashMovementKind.WITHDRAWAL),
    TRANSFER("Transfer", CashMovementKind.TRANSFER),
}
