/*
 * Serializable per-user tip state with snake_case keys; decoding requires user_id, while a missing
 * tips_enabled becomes true and a missing seen_screens becomes an empty list.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserTipStateDto(
    @SerialName("user_id")
    val userId: String,
    @SerialName("tips_enabled")
    val tipsEnabled: Boolean = true,
    @SerialName("seen_screens")
    val seenScreens: List<String> = emptyList()
)
