package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * One row of the users table: a person's profile inside one business.
 */
@Serializable
data class UserDto(
    @SerialName("user_id") val userId: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    @SerialName("email") val email: String? = null,
    @SerialName("phone") val phone: String? = null,
    @SerialName("role_id") val roleId: String,
    @SerialName("pin") val pin: String? = null,
    @SerialName("profile_picture") val profilePicture: String? = null,
    @SerialName("is_approved") val isApproved: Boolean = false,
    @SerialName("user_status") val userStatus: UserStatusDto = UserStatusDto.Active,
    @SerialName("created_at") val createdAt: Instant? = null,
    @SerialName("last_login") val lastLogin: Instant? = null,
)
