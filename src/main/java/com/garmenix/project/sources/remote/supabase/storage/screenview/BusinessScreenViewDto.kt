/*
 * Serializable row for one business and screen; last_viewed_at defaults to OraClock's current time
 * at construction.
 */
package com.garmenix.project.sources.remote.supabase.storage.screenview

import com.garmenix.project.domain.time.OraClock

import kotlinx.serialization.Serializable

@Serializable
data class BusinessScreenViewDto(
    val business_id: String,
    val screen_key: String,
    val last_viewed_at: String = OraClock.now().toString(),
)
