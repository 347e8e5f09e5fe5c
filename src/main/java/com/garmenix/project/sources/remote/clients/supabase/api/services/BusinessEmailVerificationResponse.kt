/*
 * Serializable verification result; its defaults make any key absent from the input decode as
 * unsuccessful, with an empty message and a null error.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

@Serializable
data class BusinessEmailVerificationResponse(
    val success: Boolean = false,
    val message: String = "",
    val error: String? = null
)
