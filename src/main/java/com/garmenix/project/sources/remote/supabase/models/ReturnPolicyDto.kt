/*
 * Holds one business's return policy as a serializable record whose properties map to snake_case
 * keys through SerialName, with defaults for every field except business_id and mode.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is absent from decoded input, its default applies; a missing return_window_days
 * becomes 7, though the type also allows null.
 */
@Serializable
data class ReturnPolicyDto(
    @SerialName("business_id") val businessId: String,
    @SerialName("mode") val mode: String,
    @SerialName("product_ids") val productIds: List<String> = emptyList(),
    @SerialName("updated_by") val updatedBy: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("return_window_days") val returnWindowDays: Int? = 7,
    @SerialName("exchange_mode") val exchangeMode: String = "ANY",
    @SerialName("leftover_mode") val leftoverMode: String = "CASHIER_CHOOSES",
    @SerialName("credit_holder") val creditHolder: String = "PHONE_OR_CODE",
    @SerialName("credit_needs_connection") val creditNeedsConnection: Boolean = true,
    @SerialName("approval_mode") val approvalMode: String = "NONE",
    @SerialName("approval_limits") val approvalLimits: Map<String, Double> = emptyMap(),
    @SerialName("managers_can_approve") val managersCanApprove: Boolean = true
)
