package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlin.time.Instant

/** Supabase cash count row; timestamps are serialized contextually. */
@Serializable
data class CashCountDto(
    val id: String,
    @SerialName("business_id") val businessId: String,
    val kind: String,
    @SerialName("counted_amount") val countedAmount: Double,
    @SerialName("expected_amount") val expectedAmount: Double,
    val note: String? = null,
    val denominations: JsonObject? = null,
    @SerialName("counted_by") val countedBy: String,
    @SerialName("device_id") val deviceId: String? = null,
    @SerialName("counted_at") @Contextual val countedAt: Instant,
    @SerialName("voided_at") @Contextual val voidedAt: Instant? = null,
    @SerialName("voided_by") val voidedBy: String? = null,
    @SerialName("updated_at") @Contextual val updatedAt: Instant? = null,
)
