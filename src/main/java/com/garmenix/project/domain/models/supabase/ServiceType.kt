/*
 * Serializable enum of three service modes: dining in, takeaway and delivery.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Serializable

@Serializable
enum class ServiceType {
    DINE_IN,
    TAKEAWAY,
    DELIVERY
}
