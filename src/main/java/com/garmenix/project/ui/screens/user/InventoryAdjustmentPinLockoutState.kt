/*
 * Failed PIN attempt count and optional lockout end time, in epoch milliseconds.
 */
package com.garmenix.project.ui.screens.user

data class InventoryAdjustmentPinLockoutState(
    val failedAttempts: Int,
    val lockedUntilEpochMs: Long?
)
