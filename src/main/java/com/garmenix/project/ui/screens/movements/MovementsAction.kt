package com.garmenix.project.ui.screens.movements

import com.garmenix.project.ui.utils.UiAction

/**
 * User intents and lifecycle signals for the movements / reconciliation screen.
 */
sealed interface MovementsAction : UiAction {
    /** Screen started for a business and user with an initial filter. */
    data class Start(
        val businessId: String,
        val userId: String,
        val isOwner: Boolean,
        val filter: MovementsFilter,
    ) : MovementsAction

    /** Selects a new filter. */
    data class SetFilter(val filter: MovementsFilter) : MovementsAction

    /** Count-cash dialog OK — save a count and optionally record the difference as a deposit. */
    data class SaveCount(
        val counted: Double,
        val expected: Double,
        val note: String,
        val denominations: Map<Int, Int>,
        val recordDifferenceAsDeposit: Boolean,
    ) : MovementsAction

    /** Move-money dialog OK. */
    data class SaveMove(val draft: MoneyMoveDraft) : MovementsAction

    /** Write-off of the given difference. */
    data class WriteOff(val difference: Double) : MovementsAction

    /** M-PESA check — actual vs. recorded amount, optionally booking a shortfall as charges. */
    data class CorrectMpesa(
        val actual: Double,
        val recorded: Double,
        val shortfallAsCharges: Boolean,
    ) : MovementsAction

    /** Void the count with id [countId]. */
    data class VoidCount(val countId: String) : MovementsAction

    /** Request an immediate sync. */
    data object SyncNow : MovementsAction

    /** UI has consumed the pending event. */
    data object ConsumeEvent : MovementsAction
}
