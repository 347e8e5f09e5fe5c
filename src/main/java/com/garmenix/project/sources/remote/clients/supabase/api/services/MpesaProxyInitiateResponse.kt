/*
 * Describes a serializable reply in which isSuccess is the only required field; every other field
 * has a default.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

/**
 * When a key is absent, decoding gives null, or false for isPending; a missing isSuccess makes
 * decoding fail.
 */
@Serializable
internal data class MpesaProxyInitiateResponse(
    val isSuccess: Boolean,
    val checkoutRequestId: String? = null,
    val merchantRequestId: String? = null,
    val responseCode: String? = null,
    val message: String? = null,
    val isPending: Boolean = false,
    val errorType: String? = null,
    val resultCode: String? = null
)
