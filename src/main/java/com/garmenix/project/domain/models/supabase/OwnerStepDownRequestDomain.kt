package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

/**
 * A request to step an owner down, raised by [requesterUserId] for [targetUserId].
 */
data class OwnerStepDownRequestDomain(
    val requestId: String,
    val businessId: String,
    val requesterUserId: String,
    val targetUserId: String,
    val createdAt: Instant,
)
