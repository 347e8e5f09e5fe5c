package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * Admin Related Remote DTOs - Used for remote requests and responses
 */
@Serializable
data class AdminSendNudgeResultDto(
    val targeted: Int,
    val willReceive: Int,
    val skippedCapped: Int,
    val skippedNoOwner: Int,
    val sent: Boolean,
    val nudgeId: String? = null,
    val pushed: Int = 0
)
