package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/** Activity buckets. */
@Serializable
data class AdminActivityDto(
    val active24h: Int,
    val active7d: Int,
    val inactive7d: Int,
    val unknown: Int,
)
