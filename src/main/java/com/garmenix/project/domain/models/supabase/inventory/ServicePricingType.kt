/*
 * Serializable enum distinguishing fixed from variable service pricing; kotlinx encodes each
 * constant by name.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

@Serializable
enum class ServicePricingType {
    FIXED,
    VARIABLE
}
