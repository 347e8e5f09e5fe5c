package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

/**
 * The body for a request sent through the M-Pesa proxy.
 */
@Serializable
data class MpesaProxyRequest(
    val action: String,
    val businessId: String,
    val phoneNumber: String? = null,
    val amount: String? = null,
    val accountReference: String? = null,
    val description: String? = null,
    val checkoutRequestId: String? = null,
    val idempotencyKey: String? = null,
)
