/*
 * Serializable request model pairing an email and a password for signing in.
 */
package com.garmenix.project.sources.remote.models

import kotlinx.serialization.Serializable

@Serializable
data class SignInRequest(
    val email: String,
    val password: String,
)
