/*
 * Defines three status values, serializable with kotlinx.serialization.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Serializable

@Serializable
enum class OrderStatus {
    ACTIVE,
    DRAFT,
    COMPLETED
}
