/*
 * Serializable request model whose only field is the email address for a password reset.
 */
package com.garmenix.project.sources.remote.models

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val email: String,
)
