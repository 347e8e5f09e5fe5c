/*
 * Decoded query result with status flags and an optional request id, result code and description.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import kotlinx.serialization.Serializable

/**
 * Decoding fails without isSuccess or isComplete, while the other fields take their defaults when
 * absent.
 */
@Serializable
internal data class MpesaProxyQueryResponse(
    val isSuccess: Boolean,
    val isComplete: Boolean,
    val isPending: Boolean = false,
    val merchantRequestId: String? = null,
    val resultCode: String? = null,
    val resultDescription: String? = null,
)
