/*
 * Carries an access token that kotlinx.serialization decodes from JSON.
 */
package com.garmenix.project.domain.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing expires_in decodes as null because the property has a default.
 */
@Serializable
data class AccessTokenResponse(
    @SerialName("access_token")
    val access_token: String,
    @SerialName("expires_in")
    val expires_in: String? = null
)
