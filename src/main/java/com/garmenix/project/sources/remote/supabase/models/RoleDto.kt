/*
 * Maps a role record with snake_case keys onto Kotlin properties via kotlinx.serialization; fields
 * with defaults may be missing from the input and then take those defaults.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * The serializer for createdAt comes from the contextual serializers registered in the serializers
 * module.
 */
@Serializable
data class RoleDto(
    @SerialName("role_id")
    val roleId: String,
    @SerialName("business_id")
    val businessId: String,
    @SerialName("custom_role_name")
    val customRoleName: String? = null,
    @SerialName("role_name")
    val roleName: PredefinedRole = PredefinedRole.OWNER,
    @SerialName("privileges")
    val privileges: Privileges = Privileges(),
    @SerialName("created_at")
    @Contextual val createdAt: Instant? = null,
    @SerialName("last_update")
    val lastUpdate: Instant? = null
)
