package com.garmenix.project.ui.screens.user

/**
 * A null lockedUntilEpochMs means no lock time is set.
 */
internal data class InventoryAdjustmentPinLockoutState(
    val failedAttempts: Int,
    val lockedUntilEpochMs: Long?
)
