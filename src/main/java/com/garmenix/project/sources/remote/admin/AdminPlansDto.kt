/*
 * Integer counts for each plan status, serializable with kotlinx.serialization.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * Only free_days may be missing from input; it then becomes 0.
 */
@Serializable
data class AdminPlansDto(
    val paid: Int,
    val free_days: Int = 0,
    val trial_active: Int,
    val trial_expired: Int,
    val lapsed: Int,
    val not_started: Int,
)
