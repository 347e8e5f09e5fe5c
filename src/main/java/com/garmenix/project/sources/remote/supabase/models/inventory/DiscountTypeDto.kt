/*
 * Lists the two discount kinds, serialized by their constant names.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.Serializable

@Serializable
enum class DiscountTypeDto {
    FIXED,
    FLEXIBLE
}
