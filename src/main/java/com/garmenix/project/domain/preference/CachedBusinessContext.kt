package com.garmenix.project.domain.preference

import kotlinx.serialization.Serializable

/**
 * Cached snapshot of the current business context, used to avoid
 * re-fetching the business, owner and user IDs on every action.
 */
@Serializable
data class CachedBusinessContext(
    val businessId: String = "",
    val ownerId: String = "",
    val userId: String = "",
    val cachedAtEpochMs: Long = 0L,
    val paidSubscriptionStartedAtEpochMs: Long? = null,
)
