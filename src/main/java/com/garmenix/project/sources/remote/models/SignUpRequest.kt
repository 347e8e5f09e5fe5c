/*
 * Serializable request model pairing an email and a password for creating an account.
 */
package com.garmenix.project.sources.remote.models

import kotlinx.serialization.Serializable

@Serializable
data class SignUpRequest(
    val email: String,
    val password: String,
)
