/*
 * Serializable record pairing a screen key with its Long visit count.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

@Serializable
data class AdminFeatureFavouriteDto(
    val screenKey: String,
    val visits: Long,
)
