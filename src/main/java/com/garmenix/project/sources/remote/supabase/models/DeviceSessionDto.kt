/*
 * Holds one signed-in device session decoded from snake_case JSON keys. The two timestamps are
 * @Contextual, so the Json instance must register an Instant serializer in its serializers module.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the payload; the others must be present or decoding
 * fails.
 */
@Serializable
data class DeviceSessionDto(
    @SerialName("session_id")
    val sessionId: String,
    @SerialName("user_id")
    val userId: String,
    @SerialName("member_name")
    val memberName: String? = null,
    @SerialName("is_owner")
    val isOwner: Boolean = false,
    @SerialName("device_name")
    val deviceName: String,
    @SerialName("platform")
    val platform: String,
    @SerialName("app_version")
    val appVersion: String? = null,
    @SerialName("signed_in_at")
    @Contextual
    val signedInAt: Instant,
    @SerialName("last_active_at")
    @Contextual
    val lastActiveAt: Instant,
    @SerialName("is_current")
    val isCurrent: Boolean = false,
)
