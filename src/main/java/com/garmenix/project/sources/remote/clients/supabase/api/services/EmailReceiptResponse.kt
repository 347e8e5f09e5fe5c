package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

/**
 * Reply of the email_receipt edge function; every field has a default.
 */
@Serializable
data class EmailReceiptResponse(
    val message: String = "",
    val error: String? = null
)
