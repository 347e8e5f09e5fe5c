package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

/** One signed-in device session. */
data class DeviceSessionDomain(
    val sessionId: String,
    val userId: String,
    val memberName: String?,
    val isOwner: Boolean,
    val deviceName: String,
    val platform: String,
    val appVersion: String?,
    val signedInAt: Instant,
    val lastActiveAt: Instant,
    val isCurrent: Boolean,
)
