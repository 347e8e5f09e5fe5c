/*
 * Serializable pair of a date string and an integer count.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized keys, so renaming one changes the expected format.
 */
@Serializable
data class AdminSignupDayDto(
    val date: String,
    val count: Int
)
