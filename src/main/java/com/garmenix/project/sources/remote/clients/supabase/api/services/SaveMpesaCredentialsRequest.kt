/*
 * Serializable request body where businessId is required and passkey, consumerKey and
 * consumerSecret each default to null, so any subset of them can be supplied.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

@Serializable
data class SaveMpesaCredentialsRequest(
    val businessId: String,
    val passkey: String? = null,
    val consumerKey: String? = null,
    val consumerSecret: String? = null,
)
