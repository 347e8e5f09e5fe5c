package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * One row of the customers table.
 */
@Serializable
data class CustomerDto(
    @SerialName("customer_id") val customerId: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("full_name") val fullName: String,
    @SerialName("email") val email: String? = null,
    @SerialName("phone") val phone: String? = null,
    @SerialName("loyalty_points") val loyaltyPoints: Int? = null,
    @SerialName("is_regular") val isRegular: Boolean = false,
    @SerialName("regular_source") val regularSource: String? = null,
    @SerialName("created_by") val createdBy: String? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("created_at") val createdAt: Instant? = null,
    @SerialName("updated_at") val updatedAt: Instant? = null,
    @SerialName("customer_type") val customerType: String? = null,
    @SerialName("company_name") val companyName: String? = null,
    @SerialName("contact_first_name") val contactFirstName: String? = null,
    @SerialName("contact_last_name") val contactLastName: String? = null,
)
