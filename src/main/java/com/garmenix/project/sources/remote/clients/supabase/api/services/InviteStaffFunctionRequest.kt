/*
 * Serializable body for a staff-invite call; all four fields are required and have no defaults.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

@Serializable
internal data class InviteStaffFunctionRequest(
    val email: String,
    val password: String,
    val businessId: String,
    val roleId: String
)
