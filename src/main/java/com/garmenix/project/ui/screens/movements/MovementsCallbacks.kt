package com.garmenix.project.ui.screens.movements

/**
 * Callbacks the host wires into the movements screen. The two M-PESA / sync callbacks are
 * optional and default to null.
 */
data class MovementsCallbacks(
    val onBack: () -> Unit,
    val onFilter: (MovementsFilter) -> Unit,
    val onCountCash: () -> Unit,
    val onMoveMoney: () -> Unit,
    /** Void action — params: the count id. */
    val onVoid: (countId: String) -> Unit,
    /** Write-off — params: the difference to write off. */
    val onWriteOff: (difference: Double) -> Unit,
    val onCheckMpesa: (() -> Unit)? = null,
    val onSyncNow: (() -> Unit)? = null,
)
