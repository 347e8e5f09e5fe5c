/*
 * Decodes one store-credit balance record from snake_case JSON keys with kotlinx.serialization.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from a response decode as null, 0.0 or 0 instead of
 * failing.
 */
@Serializable
data class StoreCreditBalanceDto(
    @SerialName("holder_phone")   val holderPhone: String? = null,
    @SerialName("holder_name")    val holderName: String? = null,
    @SerialName("holder_code")    val holderCode: String? = null,
    val balance: Double = 0.0,
    val credits: Int = 0,
    @SerialName("last_issued_at") val lastIssuedAt: String? = null,
)
