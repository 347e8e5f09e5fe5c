/*
 * Maps one cash movement record to and from JSON with kotlinx.serialization, using snake_case
 * keys; it holds data only.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashMovementDto(
    @SerialName("id")          val id: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("kind")        val kind: String,
    @SerialName("amount")      val amount: Double,
    @SerialName("note")        val note: String? = null,
    @SerialName("created_by")  val createdBy: String,
    @SerialName("occurred_at") @Contextual val occurredAt: Instant,
    @SerialName("deleted_at")  @Contextual val deletedAt: Instant? = null,
    @SerialName("updated_at")  @Contextual val updatedAt: Instant? = null,
    @SerialName("from_account") val fromAccount: String? = null,
    @SerialName("to_account")   val toAccount: String? = null,
    @SerialName("reference")    val reference: String? = null
)
