package com.garmenix.project.sources.remote.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Subscription entitlement state as stored in Supabase.
 */
@Serializable
data class BusinessSubscriptionDTO(
    @SerialName("entitlement_id") val entitlementId: String,
    @SerialName("is_active") val isActive: Boolean,
    @SerialName("will_renew") val willRenew: Boolean,
    @SerialName("expires_at") val expiresAt: Long?,
    @SerialName("period_type") val periodType: String = "NORMAL",
)
