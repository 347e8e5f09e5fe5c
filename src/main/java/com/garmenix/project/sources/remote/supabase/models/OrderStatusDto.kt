/*
 * Three serializable order states, each encoded by its constant name.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class OrderStatusDto {
    ACTIVE,
    DRAFT,
    COMPLETED
}
