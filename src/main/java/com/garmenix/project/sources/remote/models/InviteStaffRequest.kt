/*
 * Serializable payload: nullable email, plus non-null password, business id and role id.
 */
package com.garmenix.project.sources.remote.models

import kotlinx.serialization.Serializable

@Serializable
data class InviteStaffRequest(
    val email: String?,
    val password: String,
    val businessId: String,
    val roleId: String
)
