package com.garmenix.project.sources.remote.supabase.models

import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * One row of the regular_orders table: a customer's repeating order, its items kept as JSON.
 */
@Serializable
data class RegularOrderDto(
    @SerialName("id") val id: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("customer_id") val customerId: String,
    @SerialName("items") val items: List<RegularOrderItemDomain> = emptyList(),
    @SerialName("frequency") val frequency: String,
    @SerialName("due_action") val dueAction: String,
    @SerialName("next_due_at") val nextDueAt: Instant? = null,
    @SerialName("last_started_at") val lastStartedAt: Instant? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("created_by") val createdBy: String? = null,
    @SerialName("updated_at") val updatedAt: Instant? = null,
)
