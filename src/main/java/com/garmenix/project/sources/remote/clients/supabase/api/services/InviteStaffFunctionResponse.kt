/*
 * Serializable reply to a staff-invite call; every field has a default, so absent keys decode as
 * false or null.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

@Serializable
internal data class InviteStaffFunctionResponse(
    val success: Boolean = false,
    val userId: String? = null,
    val email: String? = null,
    val error: String? = null
)
