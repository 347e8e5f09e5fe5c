/*
 * Serializable service kinds, encoded by their constant names when no other name is set.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class ServiceTypeDto {
    DINE_IN,
    TAKEAWAY,
    DELIVERY
}
