/*
 * Holds one feedback entry as a serializable record linking a message to a user and a business.
 */
package com.garmenix.project.domain.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Every property has a default, so decoding allows missing keys; createdAt needs a contextual
 * Instant serializer in the module.
 */
@Serializable
data class FeedbackDomain(
    val id: String = "",
    val userId: String = "",
    val businessId: String = "",
    val category: String = "OTHER",
    val message: String = "",
    val appVersion: String? = null,
    val platform: String? = null,
    @Contextual
    val createdAt: Instant? = null
)
