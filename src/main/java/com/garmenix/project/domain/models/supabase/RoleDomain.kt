/*
 * Serializable record of one role in a business: its preset role, optional custom label,
 * privileges and timestamps.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Every field has a default, so an empty instance is an OWNER role with default privileges.
 */
@Serializable
data class RoleDomain(
    val roleId: String = "",
    val businessId: String = "",
    val customRoleName: String? = null,
    val roleName: DomainPredefinedRole = DomainPredefinedRole.OWNER,
    val privileges: DomainPrivileges = DomainPrivileges(),
    @Contextual val createdAt: Instant? = null,
    val lastUpdate: Instant? = null
)
