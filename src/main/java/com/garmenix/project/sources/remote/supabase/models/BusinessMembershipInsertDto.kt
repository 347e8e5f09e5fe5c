/*
 * Serializable row for adding a user to a business under a given role.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BusinessMembershipInsertDto(
    @SerialName("user_id")
    val userId: String,
    @SerialName("business_id")
    val businessId: String,
    @SerialName("role_id")
    val roleId: String,
    @SerialName("membership_status")
    val membershipStatus: String = "ACTIVE",
    @SerialName("is_owner")
    val isOwner: Boolean = true
)
