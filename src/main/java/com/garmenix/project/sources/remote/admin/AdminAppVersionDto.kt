/*
 * Serializable app version and platform with a business count; absent fields decode as null or
 * zero.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

@Serializable
data class AdminAppVersionDto(
    val version: String? = null,
    val platform: String? = null,
    val businesses: Int = 0,
)
