/*
 * Models an image storage upload reply; each field has a default, so absent JSON keys still
 * decode.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

@Serializable
data class R2ImageStorageResponse(
    val success: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val publicUrl: String? = null,
    val urls: List<String> = emptyList(),
)
