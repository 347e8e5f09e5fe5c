/*
 * Serializable holder of a user id and email, both nullable.
 */
package com.garmenix.project.sources.remote.models

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val userId: String?,
    val email: String?
)
