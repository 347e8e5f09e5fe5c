/*
 * Declares suspending calls to load, record and clear a user's failed inventory-adjustment PIN
 * attempts. Each call returns the resulting lockout state, and recording takes the maximum attempt
 * count as an argument.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

interface InventoryAdjustmentPinLockoutTracker {
    suspend fun loadFailure(targetUser: UserDomain): InventoryAdjustmentPinLockoutState

    suspend fun recordFailure(targetUser: UserDomain, maxFailedAttempts: Int): InventoryAdjustmentPinLockoutState

    suspend fun clearFailure(targetUser: UserDomain): InventoryAdjustmentPinLockoutState
}
