/*
 * Serializable feature tip where only id, title and body are required; the other fields take their
 * defaults when missing.
 */
package com.garmenix.project.sources.remote.whatsnew

import kotlinx.serialization.Serializable

@Serializable
data class FeatureTipDto(
    val id: String,
    val title: String,
    val body: String,
    val action: String = "",
    val requires: String = "free",
    val priority: Int = 100,
)
