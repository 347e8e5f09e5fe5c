package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * One row of the restock_requests table; its lines are RestockRequestLineDto rows.
 */
@Serializable
data class RestockRequestDto(
    val id: String = "",
    @SerialName("business_id") val businessId: String = "",
    @SerialName("supplier_id") val supplierId: String? = null,
    @SerialName("supplier_name") val supplierName: String? = null,
    @SerialName("supplier_phone") val supplierPhone: String? = null,
    @SerialName("business_name") val businessName: String = "",
    @SerialName("need_by_date") val needByDate: String? = null,
    @SerialName("notes") val notes: String? = null,
    @SerialName("status") val status: String = "",
    @SerialName("requested_by") val requestedBy: String = "",
    @SerialName("created_at") val createdAt: Instant? = null,
    @SerialName("updated_at") val updatedAt: Instant? = null,
    @SerialName("received_at") val receivedAt: Instant? = null,
)
