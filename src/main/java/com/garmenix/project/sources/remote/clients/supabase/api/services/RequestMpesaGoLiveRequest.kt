/*
 * Serializable JSON request body that carries only the business id.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

@Serializable
internal data class RequestMpesaGoLiveRequest(
    val businessId: String
)
