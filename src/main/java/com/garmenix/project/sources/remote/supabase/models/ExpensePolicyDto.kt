package com.garmenix.project.sources.remote.supabase.models

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Supabase transport object for an expense policy.
 */
@Serializable
data class ExpensePolicyDto(

    @SerialName("business_id")
    val businessId: String,

    @SerialName("approval_limit")
    val approvalLimit: Double? = null,

    @SerialName("updated_by")
    val updatedBy: String? = null,

    @SerialName("updated_at")
    @Contextual
    val updatedAt: Instant? = null,
)
