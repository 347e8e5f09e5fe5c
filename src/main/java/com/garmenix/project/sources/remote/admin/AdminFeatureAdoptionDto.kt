/*
 * Holds one feature's adoption figures, decoded from JSON by kotlinx.serialization.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * Absent counts decode as zero, and an absent feature decodes as null.
 */
@Serializable
data class AdminFeatureAdoptionDto(
    val key: String,
    val feature: String? = null,
    val last7d: Int = 0,
    val last30d: Int = 0,
    val ever: Int = 0,
)
