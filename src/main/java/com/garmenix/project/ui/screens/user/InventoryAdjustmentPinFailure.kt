/*
 * Serializable per-user record of failed PIN attempts and an optional lockout end time in epoch
 * milliseconds.
 */
package com.garmenix.project.ui.screens.user

import kotlinx.serialization.Serializable

@Serializable
internal data class InventoryAdjustmentPinFailure(
    val userId: String,
    val failedAttempts: Int = 0,
    val lockedUntilEpochMs: Long? = null
)
