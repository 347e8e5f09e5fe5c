/*
 * Serializable result of a request: only success must be present when decoding, while status and
 * requestId default to null and alreadyRequested to false.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

@Serializable
data class RequestMpesaGoLiveResponse(
    val success: Boolean,
    val status: String? = null,
    val requestId: String? = null,
    val alreadyRequested: Boolean = false,
)
