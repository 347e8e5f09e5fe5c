/*
 * Holds one request record as kotlinx.serialization maps it: snake_case JSON keys become camelCase
 * properties, and created_at decodes into an Instant through a contextual serializer that must be
 * registered at runtime.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class OwnerStepDownRequestDto(
    @SerialName("request_id")
    val requestId: String,

    @SerialName("business_id")
    val businessId: String,

    @SerialName("requester_user_id")
    val requesterUserId: String,

    @SerialName("target_user_id")
    val targetUserId: String,

    @SerialName("status")
    val status: String,

    @SerialName("created_at")
    @Contextual
    val createdAt: Instant
)
